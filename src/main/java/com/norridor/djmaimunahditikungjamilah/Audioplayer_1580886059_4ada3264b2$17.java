package com.norridor.djmaimunahditikungjamilah;

/**
 * Shows track info from the metadata, or with an empty artist, album and genre when the metadata
 * is null. trackInfoReady is set before the views refresh.
 */
final class Audioplayer_1580886059_4ada3264b2$17 implements MetadataCallback {

	Audioplayer_1580886059_4ada3264b2$17 (Audioplayer_1580886059_4ada3264b2 this$0, AudioItem audioItem) {
		this.this$0 = this$0;
		this.val$item = audioItem;
	}

	@Override
	public final void onMetadata (TrackMetadata metadata) {
		this$0.removeDialog(3);
		this$0.cancelTrackInfoTask();
		this$0.trackTitle = val$item.title;
		if (metadata != null) {
			this$0.trackArtist = metadata.artist;
			this$0.trackAlbum = metadata.album;
			this$0.trackGenre = metadata.genre;
		}
		else {
			this$0.trackArtist = "";
			this$0.trackAlbum = "";
			this$0.trackGenre = "";
		}
		this$0.trackComment = "";
		this$0.trackFileName = val$item.fileName;
		this$0.updateTrackInfo();
		this$0.trackInfoReady = true;
		this$0.updateViews();
		this$0.showDialog(2);
	}

	final Audioplayer_1580886059_4ada3264b2 this$0;

	final AudioItem val$item;

}
