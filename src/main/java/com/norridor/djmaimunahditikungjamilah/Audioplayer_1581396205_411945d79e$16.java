/*
 * Listener for the result of loading the audio for one item: a successful load hands the stored
 * activity, the item and the track result to the activity's static handleTrackResult, and an error
 * may record its text on the activity.
 */
package com.norridor.djmaimunahditikungjamilah;

final class Audioplayer_1581396205_411945d79e$16 implements AudioLoader.AudioLoadListener {
	final Audioplayer_1580875207_000ea5113e activity;
	final AudioItem itemToPlay;

	Audioplayer_1581396205_411945d79e$16(final Audioplayer_1580875207_000ea5113e activity, final AudioItem itemToPlay) {
		this.activity = activity;
		this.itemToPlay = itemToPlay;
	}

	@Override
	public final void onLoaded(final TrackResult trackBeingLoaded) {
			Audioplayer_1580875207_000ea5113e.handleTrackResult(this.activity, this.itemToPlay, trackBeingLoaded);
		}

	@Override
	public final void onError(final String errorText, final int errorType) {
			// Only error types -3 and -1 record the text in lastErrorMessage. Any other type is
			// dropped here.
			if (errorType == -3 || errorType == -1) {
				// A later matching error overwrites any earlier text; nothing else on the activity
				// changes here.
				this.activity.lastErrorMessage = errorText;
			}
		}
}
