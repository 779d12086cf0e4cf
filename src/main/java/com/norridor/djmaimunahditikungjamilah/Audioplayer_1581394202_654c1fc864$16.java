package com.norridor.djmaimunahditikungjamilah;

/**
 * Listener tied to one AudioItem, held in val$item, for the outer activity this$0.
 */
final class Audioplayer_1581394202_654c1fc864$16 implements AudioLoader.AudioLoadListener {
	final Audioplayer_1580875207_000ea5113e this$0;
	final AudioItem val$item;

	Audioplayer_1581394202_654c1fc864$16(Audioplayer_1580875207_000ea5113e activity, AudioItem item) {
		this$0 = activity;
		val$item = item;
	}

	@Override
	public final void onLoaded(TrackResult trackresult) {
		Audioplayer_1580875207_000ea5113e.handleTrackResult(this$0, val$item, trackresult);
	}

	@Override
	public final void onError(String message, int code) {
		// only these error codes keep their message
		if (code == -3 || code == -1) {
			this$0.lastErrorMessage = message;
		}
	}
}
