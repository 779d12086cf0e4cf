package com.norridor.djmaimunahditikungjamilah;

/** Callback that hands a loaded track, or a status message, to the player activity. */
final class TrackLoadCallback implements AudioLoader.AudioLoadListener {

	final Audioplayer_1580875207_000ea5113e outer;
	/**
	 * Keeps the item so the result can be paired with the track that was requested.
	 */
	final AudioItem item;
	
	TrackLoadCallback(Audioplayer_1580875207_000ea5113e activity, AudioItem audioItem) {
		outer = activity;
		item = audioItem;
	}

	@Override
	public final void onLoaded(TrackResult trackResult) {
		// The item is forwarded with the result so the activity can tell which track it belongs to.
		Audioplayer_1580875207_000ea5113e.handleTrackResult(outer, item, trackResult);
	}

	/**
	 * Only the codes -3 and -1 record the message in lastErrorMessage. All other values
	 * are ignored.
	 */
	@Override
	public final void onError(String message, int code) {
		if (code == -3
				|| code == -1) {
			outer.lastErrorMessage = message;
		}
	}
}
