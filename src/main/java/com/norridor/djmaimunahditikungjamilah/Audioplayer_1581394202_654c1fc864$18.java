package com.norridor.djmaimunahditikungjamilah;

final class Audioplayer_1581394202_654c1fc864$18
	implements Runnable {
	final Audioplayer_1581394202_654c1fc864 this$0;
	final AudioItem val$item;

	Audioplayer_1581394202_654c1fc864$18(Audioplayer_1581394202_654c1fc864 activity, AudioItem item) {
		this$0 = activity;
		val$item = item;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);
		Audioplayer_1581394202_654c1fc864.access$5300(this$0);
		Audioplayer_1581394202_654c1fc864.access$5500(this$0);
		this$0.trackTitle = val$item.title;
		this$0.trackArtist = "";
		this$0.trackAlbum = "";
		this$0.trackYear = "";
		this$0.trackComment = "";
		this$0.trackPath = val$item.path;
		Audioplayer_1581394202_654c1fc864.access$5100(this$0);
		this$0.trackInfoReady = true;
		this$0.showDialog(2);
	}
}
