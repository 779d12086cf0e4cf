package com.norridor.djmaimunahditikungjamilah;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
final class Audioplayer_1580886059_4ada3264b2$19 implements Runnable {

	Audioplayer_1580886059_4ada3264b2$19 (Audioplayer_1580875207_000ea5113e this$0) {
		this.this$0 = this$0;
	}

	@Override
	public final void run () {
		this$0.removeDialog(3);
		Toast.makeText(this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	final Audioplayer_1580875207_000ea5113e this$0;

}
