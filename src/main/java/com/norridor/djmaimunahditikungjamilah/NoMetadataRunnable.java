/*
 * Fills the activity's track-info fields from the item alone: path and comment come from the item,
 * title, artist and album are blanked. It then marks the info ready and shows dialog 2 after
 * removing dialog 3.
 */
package com.norridor.djmaimunahditikungjamilah;

final class NoMetadataRunnable implements Runnable {
	final Audioplayer_1580875207_000ea5113e outer;
	final AudioItem item;
	
	NoMetadataRunnable(Audioplayer_1580875207_000ea5113e activity,
			AudioItem audioItem) {
		outer = activity;
		item = audioItem;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		Audioplayer_1580875207_000ea5113e.cancelTrackInfoTask(outer);
		Audioplayer_1580875207_000ea5113e.updateControls(outer);
		outer.infoPath = item.path;
		outer.infoTitle = "";
		outer.infoArtist = "";
		outer.infoAlbum = "";
		outer.infoComment = "";
		outer.infoComment = item.description;
		Audioplayer_1580875207_000ea5113e.updateTrackInfo(outer);
		outer.trackInfoReady = true;
		outer.showDialog(2);
	}
}
