package com.norridor.djmaimunahditikungjamilah;

final class AudioplayerActivity$16 implements AudioLoader.AudioLoadListener {
	final Audioplayer_1580875207_000ea5113e activity;
	final AudioItem audioItem;
	@Override
	public final void onLoaded(TrackResult trackResult) {
		Audioplayer_1580875207_000ea5113e.handleTrackResult(activity, audioItem, trackResult);
	}

	@Override
	public final void onError(String filename, int result) {
		// Only status codes -3 and -1 record the filename; every other code leaves lastErrorMessage
		// unchanged.
		if (result == -3 || result == -1) {
			activity.lastErrorMessage = filename;
		}
	}

	AudioplayerActivity$16(Audioplayer_1580875207_000ea5113e audioplayer , AudioItem audioItem) {
		super();
		this.activity = audioplayer ;
		this.audioItem = audioItem;
	}
}
