package com.norridor.djmaimunahditikungjamilah;

final class NoMetadataRunnable implements Runnable {
	final Audioplayer_1580876532_e0a6bda38e outer;
	final AudioItem item;
	
	NoMetadataRunnable(Audioplayer_1580876532_e0a6bda38e activity,
			AudioItem audioItem) {
		outer = activity;
		item = audioItem;
	}

	/**
	 * Uses the same fields as the metadata callback with null metadata, but the display refresh
	 * runs before the fields are filled.
	 */
	@Override
	public final void run() {
		outer.removeDialog(3);
		outer.clearTrackFields();
		outer.refreshTrackDisplay();
		outer.infoPath = item.path;
		outer.infoTitle = "";
		outer.infoArtist = "";
		outer.infoAlbum = "";
		outer.infoComment = "";
		outer.infoDescription = item.description;
		outer.fillTrackDetails();
		outer.showingTrackInfo = true;
		outer.showDialog(2);
	}
}
