/*
 * Shows dialog 2 without metadata: it closes dialog 3, cancels the track-info task and refreshes
 * the controls. It then fills the owner's info fields with the item's path and description and
 * empty title, artist and album, and marks the info ready.
 */
package com.norridor.djmaimunahditikungjamilah;

final class Audioplayer_Activity$18 implements Runnable {
	final Audioplayer_1580875207_000ea5113e owner;
	final AudioItem item;

	Audioplayer_Activity$18(final Audioplayer_1580875207_000ea5113e owner,
			final AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Audioplayer_1580875207_000ea5113e.cancelTrackInfoTask(owner);
		Audioplayer_1580875207_000ea5113e.updateControls(owner);
		owner.infoPath = item.path;
		owner.infoTitle = "";
		owner.infoArtist = "";
		owner.infoAlbum = "";
		owner.infoComment = "";
		owner.infoComment = item.description;
		Audioplayer_1580875207_000ea5113e.updateTrackInfo(owner);
		owner.trackInfoReady = true;
		owner.showDialog(2);
	}
}
