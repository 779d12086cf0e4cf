/*
 * Handles arriving track metadata: closes dialog 3, fills the activity's info fields from the
 * audio item and metadata, marks the track info ready, refreshes the controls and shows dialog 2.
 * A null metadata gives empty artist, album and genre, while title and path still come from the
 * audio item.
 */
package com.norridor.djmaimunahditikungjamilah;

final class AudioplayerActivity$17 implements MetadataCallback {
	final Audioplayer_1580875207_000ea5113e activity;
	final AudioItem audioItem;
	@Override
	public final void onMetadata(TrackMetadata trackMetadata) {
		activity.removeDialog(3);
		Audioplayer_1580875207_000ea5113e.cancelTrackInfoTask(activity);
		activity.infoTitle = audioItem.title;
		if (trackMetadata != null) {
			activity.infoArtist = trackMetadata.artist;
			activity.infoAlbum = trackMetadata.album;
			activity.infoGenre = trackMetadata.genre;
		} else {
			activity.infoArtist = "";
			activity.infoAlbum = "";
			activity.infoGenre = "";
		}
		activity.infoComment = "";
		activity.infoPath = audioItem.path;
		Audioplayer_1580875207_000ea5113e.updateTrackInfo(activity);
		// The flag is set before updateControls runs.
		activity.trackInfoReady = true;
		Audioplayer_1580875207_000ea5113e.updateControls(activity);
		activity.showDialog(2);
	}

	AudioplayerActivity$17( Audioplayer_1580875207_000ea5113e audioplayer, AudioItem audioitem) {
		super();
		this.activity = audioplayer;
		this.audioItem = audioitem;
	}
}
