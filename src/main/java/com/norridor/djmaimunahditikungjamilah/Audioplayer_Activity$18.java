package com.norridor.djmaimunahditikungjamilah;

final class Audioplayer_Activity$18 implements Runnable {
	final Audioplayer_Activity owner;
	final AudioItem item;

	Audioplayer_Activity$18(final Audioplayer_Activity owner,
			final AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Audioplayer_Activity.access$5300(owner);
		Audioplayer_Activity.access$5500(owner);
		owner.infoPath = item.path;
		owner.infoTitle = "";
		owner.infoArtist = "";
		owner.infoAlbum = "";
		owner.infoComment = "";
		owner.infoName = item.name;
		Audioplayer_Activity.access$5100(owner);
		owner.infoReady = true;
		owner.showDialog(2);
	}
}
