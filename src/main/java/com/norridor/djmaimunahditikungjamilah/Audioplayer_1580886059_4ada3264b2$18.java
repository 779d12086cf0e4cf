package com.norridor.djmaimunahditikungjamilah;

/**
 * Fills in only the item's title and path, with every other field empty. updateControls runs
 * here before trackInfoReady is set.
 */
final class Audioplayer_1580886059_4ada3264b2$18 implements Runnable {

	Audioplayer_1580886059_4ada3264b2$18 (Audioplayer_1580875207_000ea5113e activity, AudioItem audioItem) {
		this.activity = activity;
		this.item = audioItem;
	}

	@Override
	public final void run () {
		activity.removeDialog(3);
		Audioplayer_1580875207_000ea5113e.cancelTrackInfoTask(activity);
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

	final Audioplayer_1580875207_000ea5113e activity;

	final AudioItem item;

}
