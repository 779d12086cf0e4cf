package com.norridor.djmaimunahditikungjamilah;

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
		outer.removeDialog(3);
		Audioplayer_1580875207_000ea5113e.access$5300(outer);
		outer.infoPath = item.path;
		if (metadata != null) {
			outer.infoTitle = metadata.title;
			outer.infoArtist = metadata.artist;
			outer.infoAlbum= metadata.album;
		} else {
			outer.infoTitle = "";
			outer.infoArtist = "";
			outer.infoAlbum = "";
		}
		outer.infoComment = "";
		outer.infoComment = item.description;
		Audioplayer_1580875207_000ea5113e.access$5100(outer);
		outer.trackInfoReady = true;
		Audioplayer_1580875207_000ea5113e.access$5500(outer);
		outer.showDialog(2);
	}
}
