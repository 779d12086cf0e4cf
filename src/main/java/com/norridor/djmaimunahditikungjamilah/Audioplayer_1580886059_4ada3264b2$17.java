/*
 * Metadata callback that removes dialog 3, cancels the activity's track-info task, fills the
 * activity's info fields from the item and the metadata, refreshes track info and controls, and
 * shows dialog 2.
 */
package com.norridor.djmaimunahditikungjamilah;

final class Audioplayer_1580886059_4ada3264b2$17 implements MetadataCallback {

	Audioplayer_1580886059_4ada3264b2$17 (Audioplayer_1580875207_000ea5113e activity, AudioItem audioItem) {
		this.activity = activity;
		this.item = audioItem;
	}

	@Override
	public final void onMetadata (TrackMetadata metadata) {
		activity.removeDialog(3);
		Audioplayer_1580875207_000ea5113e.cancelTrackInfoTask(activity);
		activity.infoTitle = item.title;
		// Null metadata leaves artist, album and genre empty instead of keeping the previous
		// track's values.
		if (metadata != null) {
			activity.infoArtist = metadata.artist;
			activity.infoAlbum = metadata.album;
			activity.infoGenre = metadata.genre;
		}
		else {
			activity.infoArtist = "";
			activity.infoAlbum = "";
			activity.infoGenre = "";
		}
		activity.infoComment = "";
		activity.infoPath = item.path;
		Audioplayer_1580875207_000ea5113e.updateTrackInfo(activity);
		// Set after updateTrackInfo and before updateControls.
		activity.trackInfoReady = true;
		Audioplayer_1580875207_000ea5113e.updateControls(activity);
		activity.showDialog(2);
	}

	final Audioplayer_1580875207_000ea5113e activity;

	final AudioItem item;

}
