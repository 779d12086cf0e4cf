package com.norridor.djmaimunahditikungjamilah;

/**
 * Same outcome as a null metadata result, except updateControls runs before the info fields are
 * filled.
 */
final class AudioplayerActivity$18 implements Runnable {
	final Audioplayer_1580875207_000ea5113e this$0;
	final AudioItem val$audioItem;
	@Override
	public final void run() {
		this$0.removeDialog(3);
		Audioplayer_1580875207_000ea5113e.cancelTrackInfoTask(this$0);
		Audioplayer_1580875207_000ea5113e.updateControls(this$0);
		this$0.infoTitle = val$audioItem.title;
		this$0.infoArtist = "";
		this$0.infoAlbum = "";
		this$0.infoGenre = "";
		this$0.infoComment = "";
		this$0.infoPath = val$audioItem.path;
		Audioplayer_1580875207_000ea5113e.updateTrackInfo(this$0);
		this$0.trackInfoReady = true;
		this$0.showDialog(2);
	}

	AudioplayerActivity$18(Audioplayer_1580875207_000ea5113e audioplayer , AudioItem audioItem) {
		super();
		this$0 = audioplayer ;
		val$audioItem = audioItem;
	}
}
