package com.norridor.djmaimunahditikungjamilah;

/** Callback that hands a loaded track, or a status message, to the player activity. */
final class TrackLoadCallback implements TrackLoader.TrackCallback {
	/**
	 * Keeps the item so the result can be paired with the track that was requested.
	 */
	final Audioplayer_1581387090_b65ec377a6 outer;
    final AudioItem item;

    TrackLoadCallback(Audioplayer_1581387090_b65ec377a6 activity, final AudioItem item) {
      outer = activity;
      this.item = item;
    }

    @Override
    public final void onTrackLoaded(TrackResult trackResult) {
      // The item is forwarded with the result so the activity can tell which track it belongs to.
      outer.handleTrackResult(item, trackResult);
    }

    @Override
    public final void onStatus(String string, int x) {
      // Only codes -3 and -1 update the message.
      if ((x == -3) || (x == -1))
        outer.statusMessage = string;

    }
}
