/*
 * Adjusts a grid's column count when it is attached to a RecyclerView: in portrait it tries counts
 * from the given one upward and keeps the one whose column width comes closest to the screen width
 * divided by that given count. If the view has no width yet, a one-shot global layout listener
 * repeats the calculation after layout. Landscape keeps the given count unchanged.
 */
package com.norridor.djmaimunahditikungjamilah;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {

    /**
     * A weak reference, so the manager does not keep a detached view alive; it is cleared again on
     * detach.
     */
    protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference(null);
    /**
     * Mirrors the value passed to setSpanCount, so calculateSpanCount always starts from the last
     * count applied.
     */
    protected int spanCount;

    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onAttachedToWindow(RecyclerView recyclerView) {
        super.onAttachedToWindow(recyclerView);
        recyclerViewRef = new WeakReference(recyclerView);
        setSpanCount(calculateSpanCount(spanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView recyclerView, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(recyclerView, recycler);
        recyclerViewRef = new WeakReference(null);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        this.spanCount = spanCount;
    }

    /**
     * Counts are tried in ascending order and the search stops at the first count whose error
     * grows. For example, with a screen width of 1080, a view width of 1080 and spanCount 3, the
     * target is 360. Three columns give 360 with error 0, four give 270 with error 90, so 3 is
     * returned.
     */
    protected final int calculateSpanCount(int spanCount) {
        final RecyclerView recyclerView = recyclerViewRef.get();
        if ( recyclerView == null ) return spanCount;
        // Width is 0 before the first layout, so the current count is kept and the listener
        // recomputes it once a width exists.
        if ( recyclerView.getWidth() == 0 ) {
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener( new SpanCountUpdater(recyclerView) );
            return spanCount;
        }

        Context context = recyclerView.getContext();
        // adjust the column count in portrait orientation
        if ( DisplayUtils.isPortrait(context) ) {
            /* iterate through the increasing column counts looking for the best
               split that brings the tile size closest to our TARGET value. */
            final int width = recyclerView.getWidth();
            // The target comes from the screen width, not the view width, so a view narrower than
            // the screen can end up with more columns than the given count.
            final int TARGET_TILE_SIZE_PX = (DisplayUtils.getScreenWidth(context) / spanCount);

            int bestColumnCount = spanCount;
            int previousError = Integer.MAX_VALUE;
            // try the current column count and the next 8 counts
            for ( int i = 0; i < 9; i++ ) {
                int columnCount = spanCount + i;
                int columnSize = width / columnCount;
                int error = Math.abs(columnSize - TARGET_TILE_SIZE_PX);
                // Only a strictly smaller error is kept, so on a tie the lower count stays and the
                // search goes on.
                if (error < previousError) {
                    // best column size so far, set and keep going ...
                    previousError = error;
                    bestColumnCount = columnCount;
                } else if (error > previousError) {
                    return bestColumnCount;
                }
            }

            return bestColumnCount; // return best value we found.
        }
        else { // keep the given column count in landscape orientation
            return spanCount;
        }
    }

    protected final class SpanCountUpdater implements ViewTreeObserver.OnGlobalLayoutListener {

        public SpanCountUpdater( RecyclerView recyclerView ) {
            this.recyclerView = recyclerView;
        }

        @Override
        public final void onGlobalLayout() {
            // The listener removes itself first, so it runs only once; below Jelly Bean only the
            // older method name exists.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            else recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            // The view's layout manager is cast to GridLayoutManager and given a count recomputed
            // from the one last applied.
            GridLayoutManager lm = (GridLayoutManager) recyclerView.getLayoutManager();
            lm.setSpanCount( calculateSpanCount(spanCount) );
        }

        private RecyclerView  recyclerView;
    }
}
