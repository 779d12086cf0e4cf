/*
 * Handles a failed track-info lookup: it removes dialog 3 and shows a long toast with the
 * unable_to_get_track_info text.
 */
package com.norridor.djmaimunahditikungjamilah;

import android.widget.Toast;

final class Audioplayer_1580884880_9ed972b52c$19 implements Runnable
{
    final Audioplayer_1580875207_000ea5113e activity;
    
    Audioplayer_1580884880_9ed972b52c$19(final Audioplayer_1580875207_000ea5113e activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        // Dialog 3 is closed first so only the toast remains.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
