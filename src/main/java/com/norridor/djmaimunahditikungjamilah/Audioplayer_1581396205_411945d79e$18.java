package com.norridor.djmaimunahditikungjamilah;

final class Audioplayer_1581396205_411945d79e$18 implements Runnable {
	final Audioplayer_1580875207_000ea5113e this$0;
	final AudioItem val$itemToPlay;

	Audioplayer_1581396205_411945d79e$18(final Audioplayer_1580875207_000ea5113e this$0, final AudioItem val$itemToPlay) {
		this.this$0 = this$0;
		this.val$itemToPlay = val$itemToPlay;
	}

	@Override
	public final void run() {
			// Dialog 3 is removed before dialog 2 is shown.
			this.this$0.removeDialog(3);
			Audioplayer_1580875207_000ea5113e.cancelTrackInfoTask(this.this$0);
			// Unlike in $17, updateControls runs here before the info fields are filled and before
			// trackInfoReady is set.
			Audioplayer_1580875207_000ea5113e.updateControls(this.this$0);
			this.this$0.infoTitle = this.val$itemToPlay.title;
			// No track info is available on this path, so only the title and path come from the
			// item.
			this.this$0.infoArtist = "";
			this.this$0.infoAlbum = "";
			this.this$0.infoGenre = "";
			this.this$0.infoComment = "";
			this.this$0.infoPath = this.val$itemToPlay.path;
			Audioplayer_1580875207_000ea5113e.updateTrackInfo(this.this$0);
			this.this$0.trackInfoReady = true;
			this.this$0.showDialog(2);
		}
}
