/*
 * Lays out the program list and moves a chosen item toward the middle of the container, both for
 * immediate jumps and for animated scrolls. The container width and item width are fixed at
 * construction, the layout manager reports no padding of its own, and offsets subtract the item
 * margin on both sides. Smooth scrolls use a LinearSmoothScroller whose speed and target
 * displacement are overridden.
 */
package com.dornevia.falcon.controls.programselector;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.dornevia.dua.R;

/**
 * This class implements custom {@link RecyclerView.LayoutManager LayoutManager} applied to
 * {@link ProgramSelector ProgramSelector},
 * that assists in centering its items.
 */

public class CenterItemLayoutManager extends LinearLayoutManager {


    private final int containerWidth;
    private final int itemWidth;
    private final Context context;

    private final int itemMarginStart;
    private final int itemMarginEnd;

    /**
     * Both widths are in pixels; both margins read the same dimension, so the start and end
     * margins are always equal.
     */
    CenterItemLayoutManager(Context context, int containerWidth, int itemWidth){
        super(context);
        this.containerWidth = containerWidth;
        this.itemWidth = itemWidth;
        this.context = context;
        itemMarginStart = context.getResources().getDimensionPixelSize(R.dimen.program_selector_item_margin);
        itemMarginEnd = context.getResources().getDimensionPixelSize(R.dimen.program_selector_item_margin);
    }

    /**
     * Reporting zero padding here makes layout and the scroller's start and end edges use the
     * RecyclerView bounds, not the padding ProgramSelector sets on the view.
     */
    @Override
    public int getPaddingLeft(){
        return 0;
    }
    @Override
    public int getPaddingRight(){
        return getPaddingLeft();
    }

    @Override
    public void scrollToPosition(int position) {
        int textFixedSize = itemMarginStart + itemMarginEnd; //Subtract the item margins on both sides
        // Example: container 1080, item 200, margin 16 gives round(540 - 100) - 32 = 408 px from
        // the start edge to the item.
        int startMargin = Math.round(this.containerWidth/2f - this.itemWidth/2f) - textFixedSize;
        scrollToPositionWithOffset(position, startMargin);
    }


    /**
     * Smoothly scrolls to the given position, placing the target item near the center of the container.
     */

    @Override
    public void smoothScrollToPosition(final RecyclerView recyclerView, RecyclerView.State state, final int position) {

        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(context) {

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // LinearSmoothScroller reads this as milliseconds per pixel, so travel takes about
                // 200 ms per inch; at 420 dpi that is roughly 0.48 ms per pixel.
                return 200f / displayMetrics.densityDpi;
            }

            @Override
            public int calculateDxToMakeVisible(View view, int snapPreference) {
                RecyclerView.LayoutManager layoutManager = getLayoutManager();
                // Without a horizontally scrolling layout manager no horizontal displacement is
                // requested.
                if (layoutManager == null || !layoutManager.canScrollHorizontally()) {
                    return 0;
                }


                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();

                final int left = layoutManager.getDecoratedLeft(view);
                final int right = layoutManager.getDecoratedRight(view);
                final int start = layoutManager.getPaddingLeft();
                final int end = layoutManager.getWidth() - layoutManager.getPaddingRight();
                // A positive startOffset means the view's left edge lies left of the start edge;
                // endOffset is the room between the view's right edge and the end edge.
                final int startOffset = start - left;
                final int endOffset = end - right;
                // dWidth is the full view width, so dWidth/2 below subtracts half of
                // it.
                final int dWidth = Math.abs(left - right);

                final int margins = params.leftMargin+params.rightMargin;
                final int startMargin = Math.round(containerWidth/2f - dWidth/2f)-margins;

                // Example with container 1080, view 200 wide and margins 32 (startMargin 408):
                // left = -50 gives startOffset 50 and returns 458; left = 700, right = 900 in a
                // 1080 layout gives endOffset 180, which is not above 540, so it returns 180 - 408
                // = -228.
                if (startOffset > 0 || Math.round(containerWidth/2f) < endOffset) {
                    // Child is off-limits on the left: Make it visible
                    return startOffset+startMargin;
                } else {
                    return endOffset-startMargin;
                }
            }
        };

        // The target must be set before starting; the scroller calls calculateDxToMakeVisible once
        // the target view is laid out.
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

}
