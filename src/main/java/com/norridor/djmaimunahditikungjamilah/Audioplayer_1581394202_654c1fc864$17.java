/*
 * Handles the metadata result for one item: it closes dialog 3, stops the track info task, fills
 * the activity's info fields from the item and the metadata, refreshes the info, marks it ready,
 * updates the controls and shows dialog 2.
 */
package com.norridor.djmaimunahditikungjamilah;

final class Audioplayer_1581394202_654c1fc864$17 implements MetadataCallback {
	final Audioplayer_1580875207_000ea5113e activity;
	final AudioItem item;

	Audioplayer_1581394202_654c1fc864$17(Audioplayer_1580875207_000ea5113e activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	/**
	 * A null trackinfo gives empty strings instead of nulls for artist, album and genre. The
	 * comment field is always cleared.
	 */
	@Override
	public final void onMetadata(TrackMetadata trackinfo) {
		activity.removeDialog(3);
		Audioplayer_1580875207_000ea5113e.cancelTrackInfoTask(activity);
		// Title and path always come from the item, whatever the metadata holds.
		activity.infoTitle = item.title;
		if (trackinfo != null) {
			activity.infoArtist = trackinfo.artist;
			activity.infoAlbum = trackinfo.album;
			activity.infoGenre = trackinfo.genre;
		} else {
			activity.infoArtist = "";
			activity.infoAlbum = "";
			activity.infoGenre = "";
		}
		activity.infoComment = "";
		activity.infoPath = item.path;
		Audioplayer_1580875207_000ea5113e.updateTrackInfo(activity);
		// trackInfoReady is set before updateControls, so the controls are refreshed with the info
		// already marked ready.
		activity.trackInfoReady = true;
		Audioplayer_1580875207_000ea5113e.updateControls(activity);
		activity.showDialog(2);
	}
}
