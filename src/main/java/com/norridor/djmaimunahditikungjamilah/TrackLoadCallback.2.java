package com.norridor.djmaimunahditikungjamilah;

/** Callback that hands a loaded track, or a status message, to the player activity. */
final class TrackLoadCallback implements AudioLoader.AudioLoadListener {
	/**
	 * Keeps the item so the result can be paired with the track that was requested.
	 */
	final Audioplayer_1580875207_000ea5113e outer;
    final AudioItem item;

    TrackLoadCallback(Audioplayer_1580875207_000ea5113e activity, final AudioItem item) {
      outer = activity;
      this.item = item;
    }

    @Override
    public final void onLoaded(TrackResult trackResult) {
      // The item is forwarded with the result so the activity can tell which track it belongs to.
      Audioplayer_1580875207_000ea5113e.access$3300(outer, item, trackResult);
    }

    @Override
    public final void onError(String string, int x) {
      // Only codes -3 and -1 update the message.
      if ((x == -3) || (x == -1))
        outer.lastErrorMessage = string;

    }
}
