/*
 * Runs the failure step of a track-info lookup on the owner: removes dialog 3, then shows a long
 * toast saying track info is unavailable.
 */
package com.norridor.djmaimunahditikungjamilah;

import android.widget.Toast;

final class InfoErrorRunnable implements Runnable {
	final Audioplayer_1580875207_000ea5113e owner;
	
	InfoErrorRunnable(Audioplayer_1580875207_000ea5113e owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
