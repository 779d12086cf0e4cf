package com.norridor.djmaimunahditikungjamilah;

final class Audioplayer_1581394202_654c1fc864$17 implements MetadataCallback {
	final Audioplayer_1580875207_000ea5113e this$0;
	final AudioItem val$item;

	Audioplayer_1581394202_654c1fc864$17(Audioplayer_1580875207_000ea5113e activity, AudioItem item) {
		this$0 = activity;
		val$item = item;
	}

	/**
	 * A null trackinfo gives empty strings instead of nulls for artist, album and genre. The
	 * comment field is always cleared.
	 */
	@Override
	public final void onMetadata(TrackMetadata trackinfo) {
		this$0.removeDialog(3);
		Audioplayer_1580875207_000ea5113e.cancelTrackInfoTask(this$0);
		this$0.infoTitle = val$item.title;
		if (trackinfo != null) {
			this$0.infoArtist = trackinfo.artist;
			this$0.infoAlbum = trackinfo.album;
			this$0.infoGenre = trackinfo.genre;
		} else {
			this$0.infoArtist = "";
			this$0.infoAlbum = "";
			this$0.infoGenre = "";
		}
		this$0.infoComment = "";
		this$0.infoPath = val$item.path;
		Audioplayer_1580875207_000ea5113e.updateTrackInfo(this$0);
		// trackInfoReady is set and all fields are filled before dialog 2 is requested.
		this$0.trackInfoReady = true;
		Audioplayer_1580875207_000ea5113e.updateControls(this$0);
		this$0.showDialog(2);
	}
}
