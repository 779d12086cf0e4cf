package com.norridor.djmaimunahditikungjamilah;

final class TrackInfoListener implements InfoCallback {
	final Audioplayer_1580878246_8f541b6b9f owner;
	final AudioItem item;
	
	TrackInfoListener(Audioplayer_1580878246_8f541b6b9f owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}


	@Override
	public final void onInfo(TrackInfo info) {
		owner.removeDialog(3);
		owner.showHideProgressIndicator();
		owner.title = item.title;
		if (info != null) {
			owner.artist = info.artist;
			owner.album = info.album;
			owner.genre = info.genre;
		} else {
			owner.artist = "";
			owner.album = "";
			owner.genre = "";
		}
		owner.comment = "";
		owner.path = item.path;
		owner.findInPlaylist();
		owner.infoShown = true;
		owner.setControls();
		owner.showDialog(2);
	}
}
