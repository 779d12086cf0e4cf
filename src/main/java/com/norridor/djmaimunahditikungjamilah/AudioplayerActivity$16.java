/*
 * Callback for one audio item's load: a successful track result goes, with the activity and item,
 * to handleTrackResult, while a failure at most records its message on the activity.
 */
package com.norridor.djmaimunahditikungjamilah;

final class AudioplayerActivity$16 implements AudioLoader.AudioLoadListener {
	final Audioplayer_1580875207_000ea5113e activity;
	final AudioItem audioItem;
	@Override
	public final void onLoaded(TrackResult trackResult) {
		Audioplayer_1580875207_000ea5113e.handleTrackResult(activity, audioItem, trackResult);
	}

	@Override
	public final void onError(String message, int code) {
		// Only status codes -3 and -1 record the message; every other code leaves lastErrorMessage
		// unchanged.
		if (code == -3 || code == -1) {
			activity.lastErrorMessage = message;
		}
	}

	/**
	 * Keeps the activity and item so that onLoaded can pass both on.
	 */
	AudioplayerActivity$16(Audioplayer_1580875207_000ea5113e audioplayer , AudioItem audioItem) {
		super();
		this.activity = audioplayer ;
		this.audioItem = audioItem;
	}
}
