package com.norridor.djmaimunahditikungjamilah;

final class Audioplayer_1581394202_654c1fc864$17 implements InfoCallback {
	final Audioplayer_1581394202_654c1fc864 this$0;
	final AudioItem val$item;

	Audioplayer_1581394202_654c1fc864$17(Audioplayer_1581394202_654c1fc864 activity, AudioItem item) {
		this$0 = activity;
		val$item = item;
	}

	/**
	 * A null trackinfo gives empty strings instead of nulls for artist, album and year. The
	 * comment field is always cleared.
	 */
	@Override
	public final void onTrackInfo(TrackInfo trackinfo) {
		this$0.removeDialog(3);
		Audioplayer_1581394202_654c1fc864.access$5300(this$0);
		this$0.trackTitle = val$item.title;
		if (trackinfo != null) {
			this$0.trackArtist = trackinfo.artist;
			this$0.trackAlbum = trackinfo.album;
			this$0.trackYear = trackinfo.year;
		} else {
			this$0.trackArtist = "";
			this$0.trackAlbum = "";
			this$0.trackYear = "";
		}
		this$0.trackComment = "";
		this$0.trackPath = val$item.path;
		Audioplayer_1581394202_654c1fc864.access$5100(this$0);
		// trackInfoReady is set and all fields are filled before dialog 2 is requested.
		this$0.trackInfoReady = true;
		Audioplayer_1581394202_654c1fc864.access$5500(this$0);
		this$0.showDialog(2);
	}
}
