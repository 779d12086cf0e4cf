package com.norridor.djmaimunahditikungjamilah;

/**
 * Sets the same fields as when no info is found, but calls access$5500 before the fields are set
 * rather than after.
 */
final class AudioPlayerActivity$18 implements Runnable {

	@Override
	public final void run() {
		activity.removeDialog(3);
		AudioPlayerActivity.access$5300(activity);
		AudioPlayerActivity.access$5500(activity);
        activity.infoTitle = item.title;
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoGenre = "";
        activity.infoComment = "";
        activity.infoDescription = item.description;
        AudioPlayerActivity.access$5100(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
	}

	final AudioPlayerActivity activity;
	final AudioItem item;

	AudioPlayerActivity$18(AudioPlayerActivity activity,
                           AudioItem item) {
		super();
		this.activity = activity;
		this.item = item;
	}

}
