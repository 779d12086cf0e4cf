/*
 * Callback that, once metadata arrives, removes dialog 3, fills the activity's info fields from
 * the item and the metadata, refreshes the track info and the controls, and then shows dialog 2.
 */
package com.norridor.djmaimunahditikungjamilah;

final class Audioplayer_1581396205_411945d79e$17 implements MetadataCallback {
	final Audioplayer_1580875207_000ea5113e activity;
	final AudioItem itemToPlay;

	Audioplayer_1581396205_411945d79e$17(final Audioplayer_1580875207_000ea5113e activity, final AudioItem itemToPlay) {
		this.activity = activity;
		this.itemToPlay = itemToPlay;
	}

	@Override
	public final void onMetadata(final TrackMetadata info) {
			this.activity.removeDialog(3);
			Audioplayer_1580875207_000ea5113e.cancelTrackInfoTask(this.activity);
			this.activity.infoTitle = this.itemToPlay.title;
			// A null result still completes the flow: artist, album and genre become empty strings
			// rather than keeping values from an earlier track.
			if (info != null) {
				this.activity.infoArtist = info.artist;
				this.activity.infoAlbum = info.album;
				this.activity.infoGenre = info.genre;
			} else {
				this.activity.infoArtist = "";
				this.activity.infoAlbum = "";
				this.activity.infoGenre = "";
			}
			// The comment is cleared in both branches, whatever the metadata holds.
			this.activity.infoComment = "";
			this.activity.infoPath = this.itemToPlay.path;
			Audioplayer_1580875207_000ea5113e.updateTrackInfo(this.activity);
			// trackInfoReady is set before updateControls and showDialog(2) run.
			this.activity.trackInfoReady = true;
			Audioplayer_1580875207_000ea5113e.updateControls(this.activity);
			this.activity.showDialog(2);
		}
}
