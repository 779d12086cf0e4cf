package com.norridor.djmaimunahditikungjamilah;

/** Callback that fills in the track info from the loaded metadata and shows the track dialog. */
final class MetadataLoadCallback implements MetadataCallback {
	final Audioplayer_1581387090_b65ec377a6 outer;
    final AudioItem item;

    MetadataLoadCallback(Audioplayer_1581387090_b65ec377a6 activity, final AudioItem item) {
      outer = activity;
      this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackMetadata metadata) {
      // Dialog 3 is removed and the player reset before the new track's fields are filled in.
      outer.removeDialog(3);
      outer.resetPlayer();
      outer.trackFile = item.file;
      if (metadata != null) {
        outer.trackTitle = metadata.title;
        outer.trackArtist = metadata.artist;
        outer.trackAlbum = metadata.album;
      } else {
        // Null metadata clears the tags to empty strings, so no title from the previous track
        // remains.
        outer.trackTitle = "";
        outer.trackArtist = "";
        outer.trackAlbum = "";
      }
      outer.trackComment = "";
      outer.trackDescription = item.description;
      outer.updateTrackInfo();
      // The flag is set after updateTrackInfo, then the controls are refreshed before dialog 2 is
      // shown.
      outer.trackInfoChanged = true;
      outer.updateControls();
      outer.showDialog(2);
    }
}
