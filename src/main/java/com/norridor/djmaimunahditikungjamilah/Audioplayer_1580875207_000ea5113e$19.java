package com.norridor.djmaimunahditikungjamilah;

import android.widget.Toast;

/**
 * Used when track info cannot be fetched: it removes dialog 3 and shows a long toast.
 */
final class Audioplayer_1580875207_000ea5113e$19 implements Runnable {
    final Audioplayer_1580875207_000ea5113e audioplayer;
        
    Audioplayer_1580875207_000ea5113e$19(Audioplayer_1580875207_000ea5113e audioplayer) {
        super();
        this.audioplayer = audioplayer;
    }
    
    @Override
    public final void run() {
        this.audioplayer.removeDialog(3);
        Toast.makeText(this.audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
