/*
 * Checks how the grid layout manager picks its span count from the column count it is given and
 * the screen's orientation. The helper lays out a 1000 by 600 px grid, lets the layout pass run,
 * then attaches a manager asked for 3 columns and returns the span count it settled on. The
 * resource qualifiers on each test set the screen's width and orientation.
 */
package com.norridor.djmaimunahditikungjamilah;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ColumnGridLayoutManagerTest {

    /** A 1000 px grid on a 360 px wide screen, asked for 3 columns. */
    private static int spanCountOnLaidOutGrid() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView grid = new RecyclerView(activity);
        activity.setContentView(grid, new FrameLayout.LayoutParams(1000, 600));
        // Runs the pending main-thread work so the grid is laid out at its 1000 px width before
        // the manager is attached and reads it.
        ShadowLooper.idleMainLooper();
        ColumnGridLayoutManager manager = new ColumnGridLayoutManager(activity, 3);
        grid.setLayoutManager(manager);
        return manager.getSpanCount();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-port-mdpi")
    public void portraitPicksTheCountNearestTheScreenShare() {
        // target 360 / 3 = 120 px: 1000 / 8 = 125 is the nearest, 1000 / 9 = 111 is worse
        assertEquals(8, spanCountOnLaidOutGrid());
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land-mdpi")
    public void landscapeKeepsTheGivenCount() {
        // In landscape the requested count comes back unchanged, however wide the grid is.
        assertEquals(3, spanCountOnLaidOutGrid());
    }
}
