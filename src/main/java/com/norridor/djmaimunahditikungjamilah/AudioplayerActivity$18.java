package com.norridor.djmaimunahditikungjamilah;

/**
 * Same outcome as a null metadata result, except access$5500 runs before the info fields are
 * filled.
 */
final class AudioplayerActivity$18 implements Runnable {
	final AudioplayerActivity this$0;
	final AudioItem val$audioItem;
	@Override
	public final void run() {
		this$0.removeDialog(3);
		AudioplayerActivity.access$5300(this$0);
		AudioplayerActivity.access$5500(this$0);
		this$0.infoTitle = val$audioItem.title;
		this$0.infoArtist = "";
		this$0.infoAlbum = "";
		this$0.infoGenre = "";
		this$0.infoComment = "";
		this$0.infoPath = val$audioItem.path;
		AudioplayerActivity.access$5100(this$0);
		this$0.infoReady = true;
		this$0.showDialog(2);
	}

	AudioplayerActivity$18(AudioplayerActivity audioplayer , AudioItem audioItem) {
		super();
		this$0 = audioplayer ;
		val$audioItem = audioItem;
	}
}
