package com.norridor.djmaimunahditikungjamilah;

import android.widget.Toast;

final class AudioplayerActivity$19 implements Runnable {
	final Audioplayer_1580875207_000ea5113e this$0;
	@Override
	public final void run() {
		// Only closes dialog 3 and shows a toast; the info fields and trackInfoReady are left
		// unchanged.
		this$0.removeDialog(3);
		Toast.makeText(this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	AudioplayerActivity$19(Audioplayer_1580875207_000ea5113e audioplayer ) {
		super();
		this$0 = audioplayer ;
	}
}
