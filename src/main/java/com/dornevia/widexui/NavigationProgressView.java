/*
 * Stores the tab count, default tab and animation length for a LinearLayout navigation bar, and
 * lets callers recolor its navigation view from a color resource.
 */
package com.dornevia.widexui;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.ColorRes;
import androidx.annotation.Keep;

public class NavigationProgressView extends LinearLayout {

  private static int defaultTotalTabs = 4;
  private static int defaultTab = 1;
  private static int defaultAnimationLength = 350;
  private static int defaultNavigationColor = R.color.blue_dornevia_color;

  private int totalTabs;
  private int defaultTab2;
  private int animationLength;

  private View navigationView;

  public void setTotalTabs(int totalTabs) {
    this.totalTabs = totalTabs;
  }

  public int getTotalTabs() {
    return totalTabs;
  }

  /**
   * Writes the instance field defaultTab2; the static defaultTab is left as is.
   */
  public void setDefaultTab(int defaultTab) {
    this.defaultTab2 = defaultTab;
  }

  public void setAnimationLength(int animationLength) {
    this.animationLength = animationLength;
  }

  /**
   * Expects a color resource id, not a packed color value, because it is applied as a background
   * resource.
   */
  public void setNavigationViewColor(@ColorRes int color) {
    navigationView.setBackgroundResource(color);
  }

  protected NavigationProgressView() {
    super(null);
  }

  private class ProgressViewAnimation {
    private View segmentView;

    @Keep
    public void setWeight(float weight) {
      // Changes the weight on the segment's existing LayoutParams and sets them back so a new
      // layout pass picks up the weight; the cast requires LinearLayout.LayoutParams.
      LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) segmentView.getLayoutParams();
      layoutParams.weight = weight;
      segmentView.setLayoutParams(layoutParams);
    }
  }


}
