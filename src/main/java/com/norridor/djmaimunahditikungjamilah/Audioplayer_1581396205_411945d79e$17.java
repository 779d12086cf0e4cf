package com.norridor.djmaimunahditikungjamilah;

final class Audioplayer_1581396205_411945d79e$17 implements MetadataCallback {
	final Audioplayer_1580875207_000ea5113e this$0;
	final AudioItem val$itemToPlay;

	Audioplayer_1581396205_411945d79e$17(final Audioplayer_1580875207_000ea5113e this$0, final AudioItem val$itemToPlay) {
		this.this$0 = this$0;
		this.val$itemToPlay = val$itemToPlay;
	}

	@Override
	public final void onMetadata(final TrackMetadata info) {
			// Dialog 3 is removed before dialog 2 is shown at the end.
			this.this$0.removeDialog(3);
			Audioplayer_1580875207_000ea5113e.cancelTrackInfoTask(this.this$0);
			this.this$0.infoTitle = this.val$itemToPlay.title;
			// Without info, artist, album and genre are cleared to "" so values from an earlier
			// track do not remain.
			if (info != null) {
				this.this$0.infoArtist = info.artist;
				this.this$0.infoAlbum = info.album;
				this.this$0.infoGenre = info.genre;
			} else {
				this.this$0.infoArtist = "";
				this.this$0.infoAlbum = "";
				this.this$0.infoGenre = "";
			}
			this.this$0.infoComment = "";
			this.this$0.infoPath = this.val$itemToPlay.path;
			Audioplayer_1580875207_000ea5113e.updateTrackInfo(this.this$0);
			// trackInfoReady is set before updateControls and showDialog(2) run.
			this.this$0.trackInfoReady = true;
			Audioplayer_1580875207_000ea5113e.updateControls(this.this$0);
			this.this$0.showDialog(2);
		}
}
