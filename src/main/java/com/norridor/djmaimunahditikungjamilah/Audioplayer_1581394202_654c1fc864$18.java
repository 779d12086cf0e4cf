package com.norridor.djmaimunahditikungjamilah;

final class Audioplayer_1581394202_654c1fc864$18
	implements Runnable {
	final Audioplayer_1580875207_000ea5113e this$0;
	final AudioItem val$item;

	Audioplayer_1581394202_654c1fc864$18(Audioplayer_1580875207_000ea5113e activity, AudioItem item) {
		this$0 = activity;
		val$item = item;
	}

	@Override
	public final void run() {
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
}
