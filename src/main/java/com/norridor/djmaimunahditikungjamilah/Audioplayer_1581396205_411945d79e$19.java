/*
 * Runnable that removes dialog 3 and shows a long toast with the unable_to_get_track_info string,
 * setting no info fields, unlike the other two track-info paths.
 */
package com.norridor.djmaimunahditikungjamilah;

import android.widget.Toast;

final class Audioplayer_1581396205_411945d79e$19 implements Runnable {
	final Audioplayer_1580875207_000ea5113e activity;

	Audioplayer_1581396205_411945d79e$19(final Audioplayer_1580875207_000ea5113e activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
			this.activity.removeDialog(3);
			Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
		}
}
