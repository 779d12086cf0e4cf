/*
 * Runnable that completes the same track-info flow without metadata: it removes dialog 3, fills
 * the info fields from the item alone, marks the info ready and shows dialog 2.
 */
package com.norridor.djmaimunahditikungjamilah;

final class Audioplayer_1581396205_411945d79e$18 implements Runnable {
	final Audioplayer_1580875207_000ea5113e activity;
	final AudioItem itemToPlay;

	Audioplayer_1581396205_411945d79e$18(final Audioplayer_1580875207_000ea5113e activity, final AudioItem itemToPlay) {
		this.activity = activity;
		this.itemToPlay = itemToPlay;
	}

	@Override
	public final void run() {
			this.activity.removeDialog(3);
			Audioplayer_1580875207_000ea5113e.cancelTrackInfoTask(this.activity);
			// Unlike in $17, updateControls runs here before the info fields are filled and before
			// trackInfoReady is set.
			Audioplayer_1580875207_000ea5113e.updateControls(this.activity);
			// Title and path are the only values taken from the item; artist, album, genre and
			// comment are blanked so that none from an earlier track remain.
			this.activity.infoTitle = this.itemToPlay.title;
			this.activity.infoArtist = "";
			this.activity.infoAlbum = "";
			this.activity.infoGenre = "";
			this.activity.infoComment = "";
			this.activity.infoPath = this.itemToPlay.path;
			Audioplayer_1580875207_000ea5113e.updateTrackInfo(this.activity);
			this.activity.trackInfoReady = true;
			this.activity.showDialog(2);
		}
}
