/*
 * Removes dialog 3, then shows a long toast with the unable-to-get-track-info message.
 */
package com.norridor.djmaimunahditikungjamilah;

import android.widget.Toast;

final class AudioPlayerActivity$19 implements Runnable {

	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity,R.string.unable_to_get_track_info,Toast.LENGTH_LONG).show();
	}

	final Audioplayer_1580875207_000ea5113e activity;

	AudioPlayerActivity$19(Audioplayer_1580875207_000ea5113e activity) {
		super();
		this.activity = activity;
	}

}
