package com.norridor.djmaimunahditikungjamilah;

/**
 * Fills in only the item's title and path, with every other field empty. updateControls runs
 * here before trackInfoReady is set.
 */
final class Audioplayer_1580886059_4ada3264b2$18 implements Runnable {

	Audioplayer_1580886059_4ada3264b2$18 (Audioplayer_1580875207_000ea5113e this$0, AudioItem audioItem) {
		this.this$0 = this$0;
		this.val$item = audioItem;
	}

	@Override
	public final void run () {
		this$0.removeDialog(3);
		Audioplayer_1580875207_000ea5113e.cancelTrackInfoTask(this$0);
		Audioplayer_1580875207_000ea5113e.updateControls(this$0);
		this$0.infoTitle = val$item.title;
		this$0.infoArtist = "";
		this$0.infoAlbum = "";
		this$0.infoGenre = "";
		this$0.infoComment = "";
		this$0.infoPath = val$item.path;
		Audioplayer_1580875207_000ea5113e.updateTrackInfo(this$0);
		this$0.trackInfoReady = true;
		this$0.showDialog(2);
	}

	final Audioplayer_1580875207_000ea5113e this$0;

	final AudioItem val$item;

}
