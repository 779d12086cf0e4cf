/*
 * The failure path for track info: unlike the success callbacks, it leaves the info fields and
 * trackInfoReady unchanged and does not show dialog 2.
 */
package com.norridor.djmaimunahditikungjamilah;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a long toast.
 */
final class Audioplayer_1580879431_f4414ceadb$19 implements Runnable
{
    final Audioplayer_1580875207_000ea5113e activity;
    
    Audioplayer_1580879431_f4414ceadb$19(final Audioplayer_1580875207_000ea5113e activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
