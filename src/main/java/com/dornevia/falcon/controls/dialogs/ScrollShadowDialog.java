/*
 * Adds a shadow under a dialog's top bar that grows as its scroll view scrolls, for subclasses
 * whose layout uses the expected ids.
 */
package com.dornevia.falcon.controls.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dornevia.dua.R;

public class ScrollShadowDialog extends HelpDialogFragment {

  private View topBar;

  private final View.OnScrollChangeListener scrollListener = new View.OnScrollChangeListener() {
    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
      if (topBar != null) {
        // Integer division steps the elevation every 10 pixels, capped at 2.5: scrollY 45 gives 4
        // * 0.25 = 1.0, and scrollY 200 gives min(20, 10) * 0.25 = 2.5.
        float elevation = Math.min(scrollY / 10, 10) * 0.25f;
        topBar.setElevation(elevation);
      }
    }
  };

  @Override
  @CallSuper
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Either view may be missing; then the listener is not attached, or it does nothing.
    topBar = view.findViewById(R.id.dialog_top_bar);
    ScrollView scrollView = view.findViewById(R.id.dialog_scrollview);
    if (scrollView != null) {
      scrollView.setOnScrollChangeListener(scrollListener);
    }
  }
}
