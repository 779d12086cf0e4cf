package com.norridor.djmaimunahditikungjamilah;

/**
 * Fills in only the item's title and file name, with every other field empty. updateViews runs
 * here before trackInfoReady is set.
 */
final class Audioplayer_1580886059_4ada3264b2$18 implements Runnable {

	Audioplayer_1580886059_4ada3264b2$18 (Audioplayer_1580886059_4ada3264b2 this$0, AudioItem audioItem) {
		this.this$0 = this$0;
		this.val$item = audioItem;
	}

	@Override
	public final void run () {
		this$0.removeDialog(3);
		this$0.cancelTrackInfoTask();
		this$0.updateViews();
		this$0.trackTitle = val$item.title;
		this$0.trackArtist = "";
		this$0.trackAlbum = "";
		this$0.trackGenre = "";
		this$0.trackComment = "";
		this$0.trackFileName = val$item.fileName;
		this$0.updateTrackInfo();
		this$0.trackInfoReady = true;
		this$0.showDialog(2);
	}

	final Audioplayer_1580886059_4ada3264b2 this$0;

	final AudioItem val$item;

}
