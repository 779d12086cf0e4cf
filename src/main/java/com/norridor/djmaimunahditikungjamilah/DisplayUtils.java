/*
 * Reads the current orientation and the display width in pixels from a Context's resources; the
 * private constructor keeps the class from being instantiated.
 */
package com.norridor.djmaimunahditikungjamilah;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Screen facts that the track grid's layout manager reads.
 */
final class DisplayUtils {

    private DisplayUtils() {
    }

    static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    static int getScreenWidth(Context context) {
        // Raw pixels, not density-independent units.
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
