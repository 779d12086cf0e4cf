package com.norridor.djmaimunahditikungjamilah;

final class MetadataLoadCallback implements MetadataCallback {

	final Audioplayer_1580876532_e0a6bda38e outer;
	final AudioItem item;
	
	MetadataLoadCallback(Audioplayer_1580876532_e0a6bda38e activity,
			AudioItem audioItem) {
		outer = activity;
		item = audioItem;
	}

	/**
	 * With null metadata, title, artist and album are blanked. Path and description always come
	 * from the item, and the comment is always cleared.
	 */
	@Override
	public final void onMetadata(TrackMetadata metadata) {
		outer.removeDialog(3);
		outer.clearTrackFields();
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
		outer.infoDescription = item.description;
		outer.fillTrackDetails();
		outer.showingTrackInfo = true;
		outer.refreshTrackDisplay();
		outer.showDialog(2);
	}
}
