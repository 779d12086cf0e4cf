/*
 * Receives metadata for one item and fills the owner's info fields before showing dialog 2. Unlike
 * InfoReadyRunnable, it copies artist, album and genre from the metadata, and it refreshes
 * controls only after trackInfoReady is true.
 */
package com.norridor.djmaimunahditikungjamilah;

final class TrackInfoListener implements MetadataCallback {
	final Audioplayer_1580875207_000ea5113e owner;
	final AudioItem item;
	
	TrackInfoListener(Audioplayer_1580875207_000ea5113e owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}


	@Override
	public final void onMetadata(TrackMetadata info) {
		owner.removeDialog(3);
		Audioplayer_1580875207_000ea5113e.cancelTrackInfoTask(owner);
		owner.infoTitle = item.title;
		// A null result still completes the step: those fields become empty strings and the dialog
		// still opens.
		if (info != null) {
			owner.infoArtist = info.artist;
			owner.infoAlbum = info.album;
			owner.infoGenre = info.genre;
		} else {
			owner.infoArtist = "";
			owner.infoAlbum = "";
			owner.infoGenre = "";
		}
		owner.infoComment = "";
		owner.infoPath = item.path;
		Audioplayer_1580875207_000ea5113e.updateTrackInfo(owner);
		owner.trackInfoReady = true;
		Audioplayer_1580875207_000ea5113e.updateControls(owner);
		owner.showDialog(2);
	}
}
