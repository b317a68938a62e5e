package com.dornevia.widexui;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import kotlin.Metadata;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * A segment progress view. Segments are created dynamically a configurable by xml.
 */
@Metadata(mv = {1, 1, 13}, d1 = "\0K\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\b\n\u0002\b\u0005\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\b\u0003\n\u0002\u0010\u000b\n\u0002\b\u0004\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0002\n\u0002\b\u0006\n\u0002\u0018\u0002\n\u0002\b\u0003*\u0001\u0010\u0018\u00002\u00020\u0001B%\b\u0007\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u0012\n\b\u0002\u0010\u0004\u001a\u0004\u0018\u00010\u0005\u0012\b\b\u0002\u0010\u0006\u001a\u00020\u0007\u00a2\u0006\u0002\u0010\bJ\b\u0010\u0019\u001a\u00020\u001aH\u0014J\u0018\u0010\u001b\u001a\u00020\u001a2\u0006\u0010\u0016\u001a\u00020\u00072\u0006\u0010\u001c\u001a\u00020\u0007H\u0002J&\u0010\u001d\u001a\u00020\u001a2\u0006\u0010\u001e\u001a\u00020\u00072\b\b\u0002\u0010\u001f\u001a\u00020\u00132\n\b\u0002\u0010 \u001a\u0004\u0018\u00010!H\u0007J\u0018\u0010\"\u001a\u00020\u001a2\u0006\u0010#\u001a\u00020\u00182\b\b\u0002\u0010\u0012\u001a\u00020\u0013R\u0014\u0010\t\u001a\u00020\u0007X\u0086D\u00a2\u0006\b\n\0\u001a\u0004\b\n\u0010\u000bR\u000e\u0010\f\u001a\u00020\rX\u0082\u0004\u00a2\u0006\u0002\n\0R\u000e\u0010\u000e\u001a\u00020\u0007X\u0082\u000e\u00a2\u0006\u0002\n\0R\u0010\u0010\u000f\u001a\u00020\u0010X\u0082\u0004\u00a2\u0006\u0004\n\u0002\u0010\u0011R\u000e\u0010\u0012\u001a\u00020\u0013X\u0082\u000e\u00a2\u0006\u0002\n\0R\u000e\u0010\u0014\u001a\u00020\u0007X\u0082\u000e\u00a2\u0006\u0002\n\0R\u000e\u0010\u0015\u001a\u00020\u0007X\u0082\u000e\u00a2\u0006\u0002\n\0R\u000e\u0010\u0016\u001a\u00020\u0007X\u0082\u000e\u00a2\u0006\u0002\n\0R\u000e\u0010\u0017\u001a\u00020\u0018X\u0082.\u00a2\u0006\u0002\n\0\u00a8\u0006$", d2 = {"Lcom/dornevia/widexui/SegmentedNavigationProgressView;",
        "Landroid/widget/LinearLayout;", "context", "Landroid/content/Context;", "attrs", "Landroid/util/AttributeSet;",
        "defStyleAttr", "", "(Landroid/content/Context;Landroid/util/AttributeSet;I)V", "TOTAL_TABS_DEFAULT_VALUE",
        "getTOTAL_TABS_DEFAULT_VALUE", "()I", "adapterCountObserver", "Landroid/database/DataSetObserver;",
        "currentSelectedSegment", "mViewPagerListener",
        "com/dornevia/widexui/SegmentedNavigationProgressView$mViewPagerListener$1",
        "Lcom/dornevia/widexui/SegmentedNavigationProgressView$mViewPagerListener$1;", "observeAdapterChange", "",
        "segmentBackground", "segmentDefaultSelection", "totalTabs", "viewPager",
        "Landroidx/viewpager/widget/ViewPager;", "onDetachedFromWindow", "", "populateSegments", "tabColor",
        "setProperTab", "numberTab", "shouldAnimate", "endAction", "Ljava/lang/Runnable;", "setUpWithViewPager", "vp",
        "widexui_sdk_release"})
public final class SegmentedNavigationProgressView extends LinearLayout {

 private ViewPager viewPager;
    private final int totalTabsDefaultValue;
    private int segmentCount;
    private int defaultSegmentSelection;
    private int segmentBackground;
  private final DataSetObserver adapterCountObserver;
  private int currentSelectedSegment;
  private boolean observing;
  private PagerAdapter observedAdapter;
  private final ViewPager.SimpleOnPageChangeListener mViewPagerListener;

  public static final ViewPager getViewPager(SegmentedNavigationProgressView view) {
    ViewPager pager = view.viewPager;
    if (pager == null) {
      Intrinsics.throwUninitializedPropertyAccessException("viewPager");
    }
    return pager;
  }

  public static final void setSegmentCount(SegmentedNavigationProgressView view, int segmentCount) {
    view.segmentCount = segmentCount;
  }

  public static final void populateSegmentsOf(SegmentedNavigationProgressView view, int segmentCount, int segmentBackground) {
    view.populateSegments(segmentCount, segmentBackground);
  }

  public static final int getSegmentCount(SegmentedNavigationProgressView view) {
    return view.segmentCount;
  }

  public static final int getSegmentBackground(SegmentedNavigationProgressView view) {
    return view.segmentBackground;
  }

  public static final int getCurrentSelectedSegment(SegmentedNavigationProgressView view) {
    return view.currentSelectedSegment;
  }
  public SegmentedNavigationProgressView(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
    this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
  }

  public SegmentedNavigationProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    Intrinsics.checkParameterIsNotNull(context, "context");
    this.totalTabsDefaultValue = 1;
    this.segmentCount = this.totalTabsDefaultValue;
    this.defaultSegmentSelection = 1;
    this.currentSelectedSegment = this.defaultSegmentSelection;
    this.mViewPagerListener = new ViewPager.SimpleOnPageChangeListener() {
      @Override
      public void onPageSelected(int position) {
        SegmentedNavigationProgressView.selectSegmentDefaults(SegmentedNavigationProgressView.this, position, false, null, 6, null);
      }
    };
    this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    this.setOrientation(LinearLayout.HORIZONTAL);
    this.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
    TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.SegmentedNavigationProgressView);
    this.setDividerDrawable(ContextCompat.getDrawable(context, R.drawable.segment_divider));

    this.segmentCount = values.getInteger(R.styleable.SegmentedNavigationProgressView_segmentCount, this.totalTabsDefaultValue);
    this.defaultSegmentSelection = values.getInteger(R.styleable.SegmentedNavigationProgressView_segmentDefaultSelection, 1);
    this.segmentBackground = values.getResourceId(R.styleable.SegmentedNavigationProgressView_segmentSelector, R.drawable.progress_segment_background_selector);
    this.populateSegments(this.segmentCount, this.segmentBackground);
    this.setWeightSum((float) this.segmentCount);
    values.recycle();

    selectSegmentDefaults(this, this.defaultSegmentSelection - 1, false, null, 4, null);
    if (this.isInEditMode()) {
      this.populateSegments(4, this.segmentBackground);
    }
    this.adapterCountObserver = (DataSetObserver) (new DataSetObserver() {
      @Override
      public void onChanged() {
        PagerAdapter adapter = SegmentedNavigationProgressView.getViewPager(SegmentedNavigationProgressView.this).getAdapter();
        if (adapter != null) {
          if (SegmentedNavigationProgressView.getSegmentCount(SegmentedNavigationProgressView.this) != adapter.getCount()) {
            SegmentedNavigationProgressView.setSegmentCount(SegmentedNavigationProgressView.this, adapter.getCount());
            SegmentedNavigationProgressView.populateSegmentsOf(SegmentedNavigationProgressView.this, SegmentedNavigationProgressView.getSegmentCount(SegmentedNavigationProgressView.this), SegmentedNavigationProgressView.getSegmentBackground(SegmentedNavigationProgressView.this));
            SegmentedNavigationProgressView.selectSegmentDefaults(SegmentedNavigationProgressView.this, Math.max(0, Math.min(SegmentedNavigationProgressView.getCurrentSelectedSegment(SegmentedNavigationProgressView.this), adapter.getCount() - 1)), false, null, 6, null);
          }
        }
      }
    });
  }

  public final int getTOTAL_TABS_DEFAULT_VALUE() {
    return this.totalTabsDefaultValue;
  }

  private final void populateSegments(int segmentCount, int segmentBackground) {
    this.removeAllViews();
    this.setWeightSum((float) segmentCount);
    Iterable segmentIndexes;
    segmentIndexes = (Iterable) RangesKt.until(0, segmentCount);
    Collection destination;
    destination = new ArrayList(CollectionsKt.collectionSizeOrDefault(segmentIndexes, 10));
    Iterator iterator = segmentIndexes.iterator();

    while (iterator.hasNext()) {
      ((IntIterator) iterator).nextInt();
      View segment = LayoutInflater.from(this.getContext()).inflate(R.layout.progress_segment, (ViewGroup) null, false);
      if (segmentBackground > 0) {
        segment.setBackgroundResource(segmentBackground);
      }

      Intrinsics.checkExpressionValueIsNotNull(segment, "segment");
      segment.setLayoutParams((ViewGroup.LayoutParams) (new LinearLayout.LayoutParams(0, -1, 1.0F)));
      this.addView(segment);
      destination.add(Unit.INSTANCE);
    }

    List mappedSegments = (List) destination;
    this.requestLayout();
  }

  @Override
  protected void onDetachedFromWindow() {
    if (this.observing) {
      ViewPager viewPager = this.viewPager;
      if (viewPager == null) {
        Intrinsics.throwUninitializedPropertyAccessException("viewPager");
      }

      PagerAdapter adapter = this.observedAdapter;
      if (adapter != null) {
        adapter.unregisterDataSetObserver(this.adapterCountObserver);
        this.observedAdapter = null;
      }
    }

    if (this.viewPager != null) {
      this.viewPager.removeOnPageChangeListener(this.mViewPagerListener);
    }

    super.onDetachedFromWindow();
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (this.viewPager != null) {
      this.viewPager.removeOnPageChangeListener(this.mViewPagerListener);
      this.viewPager.addOnPageChangeListener(this.mViewPagerListener);
    }
  }

  public static void setUpWithViewPagerDefaults(SegmentedNavigationProgressView view, ViewPager pager, boolean observeAdapterChange, int mask, Object marker) {
    if ((mask & 2) != 0) {
      observeAdapterChange = false;
    }

    view.setUpWithViewPager(pager, observeAdapterChange);
  }

  public final void setUpWithViewPager(ViewPager vp, boolean observeAdapterChange) {
    Intrinsics.checkParameterIsNotNull(vp, "vp");
    this.observing = observeAdapterChange;
    if (vp.getAdapter() != null) {
      int currentCount = this.segmentCount;
      PagerAdapter adapter = vp.getAdapter();
      if (adapter == null) {
        Intrinsics.throwNpe();
      }

      Intrinsics.checkExpressionValueIsNotNull(adapter, "vp.adapter!!");
      if (currentCount != adapter.getCount()) {
        adapter = vp.getAdapter();
        if (adapter == null) {
          Intrinsics.throwNpe();
        }

        Intrinsics.checkExpressionValueIsNotNull(adapter, "vp.adapter!!");
        this.segmentCount = adapter.getCount();
        this.populateSegments(this.segmentCount, this.segmentBackground);
      }
    }

    if (this.viewPager != null) {
      this.viewPager.removeOnPageChangeListener(this.mViewPagerListener);
    }
    this.viewPager = vp;
    vp.addOnPageChangeListener((ViewPager.OnPageChangeListener) this.mViewPagerListener);
    if (this.observedAdapter != null) {
      this.observedAdapter.unregisterDataSetObserver(this.adapterCountObserver);
      this.observedAdapter = null;
    }
    if (observeAdapterChange) {
      PagerAdapter adapter = vp.getAdapter();
      if (adapter != null) {
        adapter.registerDataSetObserver(this.adapterCountObserver);
        this.observedAdapter = adapter;
      }
    }

    selectSegmentDefaults(this, vp.getCurrentItem(), false, null, 6, null);
  }

  public static void selectSegmentDefaults(SegmentedNavigationProgressView view, int index, boolean animate, Runnable endAction, int mask, Object marker) {
    if ((mask & 2) != 0) {
      animate = false;
    }

    if ((mask & 4) != 0) {
      endAction = null;
    }

    view.selectSegment(index, animate, endAction);
  }

  public final void selectSegment(int i, boolean animate, Runnable endAction) {
    if (i <= this.segmentCount && i >= 0) {
      Iterator iterator = ((Iterable) RangesKt.until(0, this.getChildCount())).iterator();

      while (iterator.hasNext()) {
        int index = ((IntIterator) iterator).nextInt();
        View subView = this.getChildAt(index);
          Intrinsics.checkExpressionValueIsNotNull(subView, "getChildAt(i)");
        subView.setSelected(index <= i);

      }

      this.currentSelectedSegment = i;
    } else {
      throw new IllegalArgumentException("Segment index must be between 1 and " + this.segmentCount);
    }
  }

  public SegmentedNavigationProgressView(Context context) {
    this(context, null, 0, 6, null);
  }

  public SegmentedNavigationProgressView(Context context, AttributeSet attrs) {
      this(context, attrs, 0, 4, null);
  }

    public final void setProperTab(int i) {
        selectSegmentDefaults(this, i, false, null, 6, null);
    }
}
