package com.norridor.djmaimunahditikungjamilah;

final class AudioplayerActivity$16 implements AudioLoader.AudioLoadListener {
	final AudioplayerActivity this$0;
	final AudioItem val$audioItem;
	@Override
	public final void onResult(TrackResult trackResult) {
		AudioplayerActivity.access$3300(this$0, val$audioItem, trackResult);
	}

	@Override
	public final void onStatus(String filename, int result) {
		// Only status codes -3 and -1 record the filename; every other code leaves failedFilename
		// unchanged.
		if (result == -3 || result == -1) {
			this$0.failedFilename = filename;
		}
	}

	AudioplayerActivity$16(AudioplayerActivity audioplayer , AudioItem audioItem) {
		super();
		this$0 = audioplayer ;
		val$audioItem = audioItem;
	}
}
