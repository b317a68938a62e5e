/*
 * Binds an image view and a text view, and takes a listener for directional-focus leaf targets.
 */
package com.dornevia.falcon.home;

import android.widget.ImageView;
import android.widget.TextView;

import com.dornevia.falcon.controls.dialogs.directionalfocus.DirectionalFocusLeafs;

public interface HomeViewBinder {
    void bindViews(ImageView imageView, TextView textView);
    void setLeafListener(DirectionalFocusLeafs.FocusTarget focusListener);
}
