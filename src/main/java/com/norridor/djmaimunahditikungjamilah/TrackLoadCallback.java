package com.norridor.djmaimunahditikungjamilah;

final class TrackLoadCallback implements AudioLoader.AudioLoadListener {

	final Audioplayer_1580875207_000ea5113e outer;
	final AudioItem item;
	
	TrackLoadCallback(Audioplayer_1580875207_000ea5113e activity, AudioItem audioItem) {
		outer = activity;
		item = audioItem;
	}

	@Override
	public final void onLoaded(TrackResult trackResult) {
		Audioplayer_1580875207_000ea5113e.access$3300(outer, item, trackResult);
	}

	/**
	 * Only the focus changes -3 and -1 record the file name in lastErrorMessage. All other values
	 * are ignored.
	 */
	@Override
	public final void onError(String filename, int focusChange) {
		if (focusChange == -3
				|| focusChange == -1) {
			outer.lastErrorMessage = filename;
		}
	}
}
