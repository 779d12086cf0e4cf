package com.norridor.djmaimunahditikungjamilah;

import android.widget.Toast;

final class AudioplayerActivity$19 implements Runnable {
	final Audioplayer_1580875207_000ea5113e activity;
	@Override
	public final void run() {
		// Only closes dialog 3 and shows a toast; the info fields and trackInfoReady are left
		// unchanged.
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	AudioplayerActivity$19(Audioplayer_1580875207_000ea5113e audioplayer ) {
		super();
		this.activity = audioplayer ;
	}
}
