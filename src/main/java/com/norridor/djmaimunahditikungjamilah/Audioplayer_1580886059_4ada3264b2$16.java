/*
 * Listener that passes a finished load for one AudioItem to the activity's handleTrackResult and
 * keeps some error logs on the activity.
 */
package com.norridor.djmaimunahditikungjamilah;

final class Audioplayer_1580886059_4ada3264b2$16 implements AudioLoader.AudioLoadListener {

	Audioplayer_1580886059_4ada3264b2$16 (Audioplayer_1580875207_000ea5113e activity, AudioItem audioItem) {
		this.activity = activity;
		this.item = audioItem;
	}

	@Override
	public final void onLoaded (TrackResult result) {
		Audioplayer_1580875207_000ea5113e.handleTrackResult(activity, item, result);
	}

	@Override
	public final void onError (String log, int errorCode) {
		// Only codes -1 and -3 record the log; any other code leaves lastErrorMessage unchanged.
		if (errorCode == -3 || errorCode == -1) {
			activity.lastErrorMessage = log;
		}
	}

	final Audioplayer_1580875207_000ea5113e activity;

	final AudioItem item;

}
