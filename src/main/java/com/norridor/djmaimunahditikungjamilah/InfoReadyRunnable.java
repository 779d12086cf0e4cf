/*
 * Runs the success step for track info using only the item itself: closes dialog 3, cancels the
 * owner's info task, refreshes controls, fills title and path, then shows dialog 2 with
 * trackInfoReady set.
 */
package com.norridor.djmaimunahditikungjamilah;

final class InfoReadyRunnable implements Runnable {
	final Audioplayer_1580875207_000ea5113e owner;
	final AudioItem item;
	
	InfoReadyRunnable(Audioplayer_1580875207_000ea5113e owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Audioplayer_1580875207_000ea5113e.cancelTrackInfoTask(owner);
		Audioplayer_1580875207_000ea5113e.updateControls(owner);
		owner.infoTitle = item.title;
		// Artist, album, genre and comment are blanked.
		owner.infoArtist = "";
		owner.infoAlbum = "";
		owner.infoGenre = "";
		owner.infoComment = "";
		owner.infoPath = item.path;
		Audioplayer_1580875207_000ea5113e.updateTrackInfo(owner);
		owner.trackInfoReady = true;
		owner.showDialog(2);
	}
}
