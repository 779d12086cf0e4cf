package com.norridor.djmaimunahditikungjamilah;

/** Runnable that shows the track dialog without any metadata. */
final class ShowTrackRunnable implements Runnable {
	final Audioplayer_1581387090_b65ec377a6 outer;
    final AudioItem item;

    ShowTrackRunnable(Audioplayer_1581387090_b65ec377a6 activity, final AudioItem item) {
      outer = activity;
      this.item = item;
    }

    @Override
    public final void run() {
      // This is the no-metadata path. updateControls runs before the track fields change, unlike
      // in MetadataLoadCallback.
      outer.removeDialog(3);
      outer.resetPlayer();
      outer.updateControls();
      outer.trackFile = item.file;
      // Empty strings clear any tags left over from the previous track.
      outer.trackTitle = "";
      outer.trackArtist = "";
      outer.trackAlbum = "";
      outer.trackComment = "";
      outer.trackDescription = item.description;
      outer.updateTrackInfo();
      outer.trackInfoChanged = true;
      outer.showDialog(2);
    }
}
