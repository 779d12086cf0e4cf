package com.norridor.djmaimunahditikungjamilah;

final class InfoReadyRunnable implements Runnable {
	final Audioplayer_1580878246_8f541b6b9f owner;
	final AudioItem item;
	
	InfoReadyRunnable(Audioplayer_1580878246_8f541b6b9f owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		owner.showHideProgressIndicator();
		owner.setControls();
		owner.title = item.title;
		owner.artist = "";
		owner.album = "";
		owner.genre = "";
		owner.comment = "";
		owner.path = item.path;
		owner.findInPlaylist();
		owner.infoShown = true;
		owner.showDialog(2);
	}
}
