/*
 * Closes dialog 3 and shows a long toast saying the track info could not be fetched, leaving all
 * other owner state untouched.
 */
package com.norridor.djmaimunahditikungjamilah;

import android.widget.Toast;

final class Audioplayer_Activity$19 implements Runnable {
	final Audioplayer_1580875207_000ea5113e owner;

	Audioplayer_Activity$19(final Audioplayer_1580875207_000ea5113e owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
