package com.norridor.djmaimunahditikungjamilah;

import android.widget.Toast;

/** Runnable that removes the progress dialog and shows a toast that the track info could not be fetched. */
final class ToastRunnable implements Runnable {
	final Audioplayer_1580875207_000ea5113e outer;

    ToastRunnable(Audioplayer_1580875207_000ea5113e activity) {
      outer = activity;
    }

    @Override
    public final void run() {
      // Dialog 3 is removed first, so it does not stay open behind the failure toast.
      outer.removeDialog(3);
      Toast.makeText(outer, R.string.unable_to_get_track_info,
          Toast.LENGTH_LONG).show();
    }
}
