/*
 * Lays out items vertically and replaces smoothScrollToPosition with a scroller that takes its
 * direction from this manager and stops with the target item at the top.
 */
package com.solnenix.awfi.base.Classes;

import android.content.Context;
import android.graphics.PointF;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public final class ScrollableLinearLayoutManager extends LinearLayoutManager {

    private final class PositionSmoothScroller extends LinearSmoothScroller {
        public PositionSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            // Delegating to the outer manager makes the scroll direction follow its orientation
            // and layout.
            return ScrollableLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
        }

        // Snap the target item to the top of the list
        @Override
        protected int getVerticalSnapPreference() {
            // The value -1 is SNAP_TO_START, so the item's top lines up with the list's top
            // whether scrolling up or down.
            return -1;
        }
    }

    public ScrollableLinearLayoutManager(Context context) {
        // Orientation 1 is vertical, and false keeps items in normal rather than reversed order.
        super(context, 1, false);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        Context context = recyclerView.getContext();
        PositionSmoothScroller positionSmoothScroller = new PositionSmoothScroller(context);
        // The state argument is ignored; the scroller only receives the target position.
        positionSmoothScroller.setTargetPosition(position);
        startSmoothScroll(positionSmoothScroller);
    }
}
