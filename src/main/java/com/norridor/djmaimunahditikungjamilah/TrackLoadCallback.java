package com.norridor.djmaimunahditikungjamilah;

final class TrackLoadCallback implements AudioLoader.TrackCallback {

	final Audioplayer_1580876532_e0a6bda38e outer;
	final AudioItem item;
	
	TrackLoadCallback(Audioplayer_1580876532_e0a6bda38e activity, AudioItem audioItem) {
		outer = activity;
		item = audioItem;
	}

	@Override
	public final void onLoaded(TrackResult trackResult) {
		outer.onTrackResult(item, trackResult);
	}

	/**
	 * Only the focus changes -3 and -1 record the file name as the last track. All other values
	 * are ignored.
	 */
	@Override
	public final void onStatusChanged(String filename, int focusChange) {
		if (focusChange == -3
				|| focusChange == -1) {
			outer.lastTrackName = filename;
		}
	}
}
