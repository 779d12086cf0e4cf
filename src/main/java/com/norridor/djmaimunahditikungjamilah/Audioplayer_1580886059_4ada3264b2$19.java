/*
 * Runnable that removes dialog 3 on the given activity and shows the unable_to_get_track_info
 * string as a long toast.
 */
package com.norridor.djmaimunahditikungjamilah;

import android.widget.Toast;

final class Audioplayer_1580886059_4ada3264b2$19 implements Runnable {

	Audioplayer_1580886059_4ada3264b2$19 (Audioplayer_1580875207_000ea5113e activity) {
		this.activity = activity;
	}

	@Override
	public final void run () {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	final Audioplayer_1580875207_000ea5113e activity;

}
