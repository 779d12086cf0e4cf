package com.norridor.djmaimunahditikungjamilah;

/**
 * Listener tied to one AudioItem, held in item, for the activity.
 */
final class Audioplayer_1581394202_654c1fc864$16 implements AudioLoader.AudioLoadListener {
	final Audioplayer_1580875207_000ea5113e activity;
	final AudioItem item;

	Audioplayer_1581394202_654c1fc864$16(Audioplayer_1580875207_000ea5113e activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onLoaded(TrackResult trackresult) {
		Audioplayer_1580875207_000ea5113e.handleTrackResult(activity, item, trackresult);
	}

	@Override
	public final void onError(String message, int code) {
		// only these error codes keep their message
		if (code == -3 || code == -1) {
			activity.lastErrorMessage = message;
		}
	}
}
