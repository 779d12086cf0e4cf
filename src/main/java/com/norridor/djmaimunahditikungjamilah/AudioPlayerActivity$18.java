package com.norridor.djmaimunahditikungjamilah;

/**
 * Sets the same fields as when no info is found, but calls updateControls before the fields are set
 * rather than after.
 */
final class AudioPlayerActivity$18 implements Runnable {

	@Override
	public final void run() {
		activity.removeDialog(3);
		Audioplayer_1580875207_000ea5113e.cancelTrackInfoTask(activity);
		Audioplayer_1580875207_000ea5113e.updateControls(activity);
        activity.infoTitle = item.title;
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoGenre = "";
        activity.infoComment = "";
        activity.infoComment = item.description;
        Audioplayer_1580875207_000ea5113e.updateTrackInfo(activity);
        activity.trackInfoReady = true;
        activity.showDialog(2);
	}

	final Audioplayer_1580875207_000ea5113e activity;
	final AudioItem item;

	AudioPlayerActivity$18(Audioplayer_1580875207_000ea5113e activity,
                           AudioItem item) {
		super();
		this.activity = activity;
		this.item = item;
	}

}
