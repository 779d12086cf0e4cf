/*
 * When run, closes dialog 3 and cancels the track info task, then fills the activity's info fields
 * from the audio item's title and path alone, refreshes them, marks the track info as ready and
 * shows dialog 2.
 */
package com.norridor.djmaimunahditikungjamilah;

/**
 * Same outcome as a null metadata result, except updateControls runs before the info fields are
 * filled.
 */
final class AudioplayerActivity$18 implements Runnable {
	final Audioplayer_1580875207_000ea5113e activity;
	final AudioItem audioItem;
	@Override
	public final void run() {
		activity.removeDialog(3);
		Audioplayer_1580875207_000ea5113e.cancelTrackInfoTask(activity);
		Audioplayer_1580875207_000ea5113e.updateControls(activity);
		activity.infoTitle = audioItem.title;
		// These fields are cleared rather than left alone, so values from an earlier track do not
		// stay in the info dialog.
		activity.infoArtist = "";
		activity.infoAlbum = "";
		activity.infoGenre = "";
		activity.infoComment = "";
		activity.infoPath = audioItem.path;
		Audioplayer_1580875207_000ea5113e.updateTrackInfo(activity);
		activity.trackInfoReady = true;
		activity.showDialog(2);
	}

	AudioplayerActivity$18(Audioplayer_1580875207_000ea5113e audioplayer , AudioItem audioItem) {
		super();
		this.activity = audioplayer ;
		this.audioItem = audioItem;
	}
}
