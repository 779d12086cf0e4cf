package com.norridor.djmaimunahditikungjamilah;

/** Callback that fills in the track info from the loaded metadata and shows the track dialog. */
final class MetadataLoadCallback implements MetadataCallback {

	final Audioplayer_1580875207_000ea5113e outer;
	final AudioItem item;
	
	MetadataLoadCallback(Audioplayer_1580875207_000ea5113e activity,
			AudioItem audioItem) {
		outer = activity;
		item = audioItem;
	}

	/**
	 * With null metadata, title, artist and album are blanked. Path and description always come
	 * from the item; the comment is cleared, then given the description.
	 */
	@Override
	public final void onMetadata(TrackMetadata metadata) {
		// Dialog 3 is removed and cancelTrackInfoTask called before the new track's fields are filled in.
		outer.removeDialog(3);
		Audioplayer_1580875207_000ea5113e.cancelTrackInfoTask(outer);
		outer.infoPath = item.path;
		if (metadata != null) {
			outer.infoTitle = metadata.title;
			outer.infoArtist = metadata.artist;
			outer.infoAlbum= metadata.album;
		} else {
			// Null metadata clears the tags to empty strings, so no title from the previous track
			// remains.
			outer.infoTitle = "";
			outer.infoArtist = "";
			outer.infoAlbum = "";
		}
		outer.infoComment = "";
		outer.infoComment = item.description;
		Audioplayer_1580875207_000ea5113e.updateTrackInfo(outer);
		// The flag is set after updateTrackInfo, then the controls are refreshed before dialog 2 is
		// shown.
		outer.trackInfoReady = true;
		Audioplayer_1580875207_000ea5113e.updateControls(outer);
		outer.showDialog(2);
	}
}
