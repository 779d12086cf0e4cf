/*
 * Closes dialog 3 and shows a long toast telling the user the track info could not be fetched.
 */
package com.norridor.djmaimunahditikungjamilah;

import android.widget.Toast;

final class Audioplayer_1581394202_654c1fc864$19
	implements Runnable {
	final Audioplayer_1580875207_000ea5113e activity;

	Audioplayer_1581394202_654c1fc864$19(Audioplayer_1580875207_000ea5113e activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
