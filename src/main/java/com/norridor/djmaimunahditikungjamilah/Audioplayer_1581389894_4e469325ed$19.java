/*
 * Failure path that closes dialog 3 and shows a long toast with the unable_to_get_track_info
 * string instead of opening the info dialog.
 */
package com.norridor.djmaimunahditikungjamilah;

import android.widget.Toast;

final class Audioplayer_1581389894_4e469325ed$19
    implements Runnable
{

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audioplayer_1580875207_000ea5113e outer;

    Audioplayer_1581389894_4e469325ed$19(Audioplayer_1580875207_000ea5113e activity)
    {
        outer = activity;
    }
}
