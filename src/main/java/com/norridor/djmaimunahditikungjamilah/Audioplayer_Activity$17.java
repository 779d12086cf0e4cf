/*
 * Handles the metadata result for one track by closing dialog 3 and cancelling the pending
 * track-info task. It then fills the owner's info fields from the item and the metadata, refreshes
 * the info and the controls, marks the info ready and shows dialog 2.
 */
package com.norridor.djmaimunahditikungjamilah;

final class Audioplayer_Activity$17 implements MetadataCallback {
	final Audioplayer_1580875207_000ea5113e owner;
	final AudioItem item;

	Audioplayer_Activity$17(final Audioplayer_1580875207_000ea5113e owner,
			final AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onMetadata(final TrackMetadata meta) {
		owner.removeDialog(3);
		Audioplayer_1580875207_000ea5113e.cancelTrackInfoTask(owner);
		owner.infoPath = item.path;
		
		// A null meta still leads to dialog 2, just with empty title, artist and album.
		if (meta != null) {
			owner.infoTitle = meta.title;
			owner.infoArtist = meta.artist;
			owner.infoAlbum = meta.album;
		} else {
			owner.infoTitle = "";
			owner.infoArtist = "";
			owner.infoAlbum = "";
		}
		owner.infoComment = "";
		owner.infoComment = item.description;
		Audioplayer_1580875207_000ea5113e.updateTrackInfo(owner);
		// trackInfoReady is set only after every info field is filled and before dialog 2 is shown.
		owner.trackInfoReady = true;
		Audioplayer_1580875207_000ea5113e.updateControls(owner);
		owner.showDialog(2);
	}
}
