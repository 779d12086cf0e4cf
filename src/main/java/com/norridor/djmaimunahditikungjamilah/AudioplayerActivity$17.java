package com.norridor.djmaimunahditikungjamilah;

final class AudioplayerActivity$17 implements MetadataCallback {
	final Audioplayer_1580875207_000ea5113e this$0;
	final AudioItem val$audioItem;
	@Override
	public final void onMetadata(TrackMetadata trackMetadata) {
		// Dialog 3 is removed before the info fields are filled and dialog 2 is shown.
		this$0.removeDialog(3);
		Audioplayer_1580875207_000ea5113e.cancelTrackInfoTask(this$0);
		this$0.infoTitle = val$audioItem.title;
		// A null result blanks artist, album and genre so values from an earlier track are not
		// shown.
		if (trackMetadata != null) {
			this$0.infoArtist = trackMetadata.artist;
			this$0.infoAlbum = trackMetadata.album;
			this$0.infoGenre = trackMetadata.genre;
		} else {
			this$0.infoArtist = "";
			this$0.infoAlbum = "";
			this$0.infoGenre = "";
		}
		this$0.infoComment = "";
		this$0.infoPath = val$audioItem.path;
		Audioplayer_1580875207_000ea5113e.updateTrackInfo(this$0);
		this$0.trackInfoReady = true;
		Audioplayer_1580875207_000ea5113e.updateControls(this$0);
		this$0.showDialog(2);
	}

	AudioplayerActivity$17( Audioplayer_1580875207_000ea5113e audioplayer, AudioItem audioitem) {
		super();
		this$0 = audioplayer;
		val$audioItem = audioitem;
	}
}
