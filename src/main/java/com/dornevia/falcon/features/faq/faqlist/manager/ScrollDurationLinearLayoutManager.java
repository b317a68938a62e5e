/*
 * Supplies a linear layout manager whose smooth scrolls run slower than the default. Each
 * smoothScrollToPosition call builds a new LinearSmoothScroller that takes its direction from this
 * manager's scroll vector and scales its time per pixel, then starts it toward the requested
 * position.
 */
package com.dornevia.falcon.features.faq.faqlist.manager;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class ScrollDurationLinearLayoutManager extends LinearLayoutManager {

    /**
     * Factor on the default time per pixel: 12 makes a scroll over the same distance take twelve
     * times as long.
     */
    private static final float SMOOTH_SCROLL_SLOWER = 12.0F;

    public ScrollDurationLinearLayoutManager(final Context context) {
        super(context);
    }

    @Override
    public void smoothScrollToPosition(final RecyclerView recyclerView, final RecyclerView.State state, final int position) {
        final LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(final int targetPosition) {
                // Direction comes from the enclosing manager, so it follows this list's
                // orientation and layout direction.
                return ScrollDurationLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected float calculateSpeedPerPixel(final DisplayMetrics displayMetrics) {
                return super.calculateSpeedPerPixel(displayMetrics) * SMOOTH_SCROLL_SLOWER; //Multiply the speed x times (more than 1.f) to make it slower
            }
        };

        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
