package com.norridor.djmaimunahditikungjamilah;

/**
 * Shows track info from the metadata, or with an empty artist, album and genre when the metadata
 * is null. trackInfoReady is set before the views refresh.
 */
final class Audioplayer_1580886059_4ada3264b2$17 implements MetadataCallback {

	Audioplayer_1580886059_4ada3264b2$17 (Audioplayer_1580875207_000ea5113e this$0, AudioItem audioItem) {
		this.this$0 = this$0;
		this.val$item = audioItem;
	}

	@Override
	public final void onMetadata (TrackMetadata metadata) {
		this$0.removeDialog(3);
		Audioplayer_1580875207_000ea5113e.cancelTrackInfoTask(this$0);
		this$0.infoTitle = val$item.title;
		if (metadata != null) {
			this$0.infoArtist = metadata.artist;
			this$0.infoAlbum = metadata.album;
			this$0.infoGenre = metadata.genre;
		}
		else {
			this$0.infoArtist = "";
			this$0.infoAlbum = "";
			this$0.infoGenre = "";
		}
		this$0.infoComment = "";
		this$0.infoPath = val$item.path;
		Audioplayer_1580875207_000ea5113e.updateTrackInfo(this$0);
		this$0.trackInfoReady = true;
		Audioplayer_1580875207_000ea5113e.updateControls(this$0);
		this$0.showDialog(2);
	}

	final Audioplayer_1580875207_000ea5113e this$0;

	final AudioItem val$item;

}
