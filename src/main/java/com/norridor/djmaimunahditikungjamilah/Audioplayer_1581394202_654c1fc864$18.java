/*
 * Fills the activity's track info with only the item's title and path, leaving every other field
 * empty, then marks it ready and shows dialog 2.
 */
package com.norridor.djmaimunahditikungjamilah;

final class Audioplayer_1581394202_654c1fc864$18
	implements Runnable {
	final Audioplayer_1580875207_000ea5113e activity;
	final AudioItem item;

	Audioplayer_1581394202_654c1fc864$18(Audioplayer_1580875207_000ea5113e activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Audioplayer_1580875207_000ea5113e.cancelTrackInfoTask(activity);
		// Here the controls are refreshed before trackInfoReady becomes true.
		Audioplayer_1580875207_000ea5113e.updateControls(activity);
		activity.infoTitle = item.title;
		activity.infoArtist = "";
		activity.infoAlbum = "";
		activity.infoGenre = "";
		activity.infoComment = "";
		activity.infoPath = item.path;
		Audioplayer_1580875207_000ea5113e.updateTrackInfo(activity);
		activity.trackInfoReady = true;
		activity.showDialog(2);
	}
}
