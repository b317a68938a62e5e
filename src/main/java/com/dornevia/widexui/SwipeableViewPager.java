/*
 * Extends ViewPager with a switch that blocks touch paging, an optional fixed scroll duration read
 * from XML, and helpers that step one page forward or back within the adapter's range. When
 * swipeable is false, both touch handlers return false, so drags never change pages, but the
 * page-step helpers still do. A scrollDuration above -1 makes the XML constructor replace
 * ViewPager's internal scroller by reflection with one that always uses that duration.
 */
package com.dornevia.widexui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;


import java.lang.reflect.Field;

public class SwipeableViewPager extends ViewPager {


  /**
   * -1 means no fixed duration; only a value above -1 installs the custom scroller.
   */
  private int scrollDuration = -1;
  private boolean swipeable = true;


  /**
   * Reads no attributes, so it keeps swipeable true and the stock scroller.
   */
  public SwipeableViewPager(@NonNull Context context) {
    super(context);
  }

  public SwipeableViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SwipeableViewPager);
    swipeable = ta.getBoolean(R.styleable.SwipeableViewPager_swipeable, true);
    scrollDuration = ta.getInt(R.styleable.SwipeableViewPager_scrollDuration, scrollDuration);
    ta.recycle();

    // A duration of 0 still counts, so pages then jump with no visible scroll.
    if (scrollDuration > -1) {
        initScroller();
    }
  }

  @Override
  @SuppressLint("ClickableViewAccessibility")
  public boolean onTouchEvent(MotionEvent event) {
    // Returns false when swipe is off, so the event is not consumed and no drag paging starts.
    return swipeable ? super.onTouchEvent(event) : swipeable;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    return swipeable ? super.onInterceptTouchEvent(event) : swipeable;
  }

  public void setSwipeable(boolean swipeable) {
    this.swipeable = swipeable;
  }

    private void initScroller() {
        try {
            // If ViewPager has no private field with this name, the exception is caught and the
            // stock scroller is kept.
            Field mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            ViewPager.class.getDeclaredField("sInterpolator").setAccessible(true);

            ViewPagerScroller scroller = new ViewPagerScroller(getContext(), new DecelerateInterpolator());
            mField.set(this, scroller);
        } catch (Exception ignored) {
            // The default scroller stays in use if it can't be replaced
        }
    }

    public void nextPage(boolean smooth) {
        moveByPages(1, smooth);
    }
    public void smoothNextPage() {
        moveByPages(1, true);
    }
    public void smoothPreviousPage() {
        moveByPages(-1, true);
    }

    private void moveByPages(int n, boolean smooth) {
        if (getAdapter() == null) return;
        // Clamps the target to 0..count-1: with 5 pages on page 4, stepping +1 gives min(5, 4) =
        // 4.
        setCurrentItem(Math.max(0, Math.min(getCurrentItem() + n, getAdapter().getCount() - 1)), smooth);
    }

    /*
    Scroller that always uses the configured scroll duration.
     */
    @Keep
    private class ViewPagerScroller extends Scroller {
        ViewPagerScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Ignores the duration that ViewPager asks for, and reads scrollDuration each time a
            // scroll starts.
            super.startScroll(startX, startY, dx, dy, scrollDuration);
        }
    }

    /**
     * Reports the -1 "unset" value as 0.
     */
    public int getScrollDuration() {
        return Math.max(0, scrollDuration);
    }

    /** Disables paging by arrow keys. */
    @Override
    public boolean arrowScroll(int direction) {
        return false;
    }
}
