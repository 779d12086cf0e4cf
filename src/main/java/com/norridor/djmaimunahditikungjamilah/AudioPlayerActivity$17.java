/*
 * Handles arriving track metadata: it removes dialog 3, cancels the pending track-info task,
 * copies the title from the item and artist, album and genre from the metadata into the activity,
 * then refreshes the track info and the controls and shows dialog 2.
 */
package com.norridor.djmaimunahditikungjamilah;

final class AudioPlayerActivity$17 implements MetadataCallback {

	@Override
	public final void onMetadata(TrackMetadata info) {
		activity.removeDialog(3);
		Audioplayer_1580875207_000ea5113e.cancelTrackInfoTask(activity);
		activity.infoTitle = item.title;
		// A null result sets artist, album and genre to empty strings instead of leaving earlier
		// values.
		if (info != null) {
            activity.infoArtist = info.artist;
            activity.infoAlbum = info.album;
            activity.infoGenre = info.genre;
		} else {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoGenre = "";
		}
        // Comment takes the description; title and description always come from the item, not from the
        // info.
        activity.infoComment = "";
        activity.infoComment = item.description;
        Audioplayer_1580875207_000ea5113e.updateTrackInfo(activity);
        activity.trackInfoReady = true;
        Audioplayer_1580875207_000ea5113e.updateControls(activity);
        activity.showDialog(2);
	}

	final Audioplayer_1580875207_000ea5113e activity;
	final AudioItem item;

	AudioPlayerActivity$17(Audioplayer_1580875207_000ea5113e activity,
                           AudioItem item) {
		super();
		this.activity = activity;
		this.item = item;
	}

}
