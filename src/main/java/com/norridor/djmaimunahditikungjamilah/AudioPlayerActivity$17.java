package com.norridor.djmaimunahditikungjamilah;

final class AudioPlayerActivity$17 implements InfoCallback {

	@Override
	public final void onInfo(TrackInfo info) {
		activity.removeDialog(3);
		AudioPlayerActivity.access$5300(activity);
		activity.infoTitle = item.title;
		// Null info blanks artist, album and genre, so values from an earlier track are not shown.
		if (info != null) {
            activity.infoArtist = info.artist;
            activity.infoAlbum = info.album;
            activity.infoGenre = info.genre;
		} else {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoGenre = "";
		}
        // Comment is always cleared; title and description always come from the item, not from the
        // info.
        activity.infoComment = "";
        activity.infoDescription = item.description;
        AudioPlayerActivity.access$5100(activity);
        activity.showingTrackInfo = true;
        AudioPlayerActivity.access$5500(activity);
        activity.showDialog(2);
	}

	final AudioPlayerActivity activity;
	final AudioItem item;

	AudioPlayerActivity$17(AudioPlayerActivity activity,
                           AudioItem item) {
		super();
		this.activity = activity;
		this.item = item;
	}

}
