/*
 * Runnable that closes dialog 3 on the given player and shows a long toast with the
 * unable_to_get_track_info string.
 */
package com.norridor.djmaimunahditikungjamilah;

import android.widget.Toast;

final class Audioplayer_1580875737_77ee61a2b0$19 implements Runnable {
    final Audioplayer_1580875207_000ea5113e audioPlayer;
    
    Audioplayer_1580875737_77ee61a2b0$19(Audioplayer_1580875207_000ea5113e audioplayer)
    {
        audioPlayer = audioplayer;
    }

    @Override
    public final void run()
    {
        audioPlayer.removeDialog(3);
        Toast.makeText(audioPlayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
