/*
 * Builds a drawer row in code as a centred horizontal LinearLayout: a 24 dp tinted icon, then a
 * title 24 dp after it. The two setters change either part later.
 */
package com.dornevia.widexui.navdrawer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

/**
 * One row of the navigation drawer: a state-tinted icon followed by its title. A resource id of 0
 * leaves the part empty.
 */
public class NavDrawerItemLayout extends LinearLayout {

    private final TintImageView icon;
    private final TextView text;

    public NavDrawerItemLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // dp values are turned into pixels with the display density; 24 dp at density 2 is 48 px.
        float density = getResources().getDisplayMetrics().density;
        icon = new TintImageView(context);
        int iconSize = (int) (24 * density);
        addView(icon, new LayoutParams(iconSize, iconSize));
        text = new TextView(context);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A start margin, so in right-to-left layouts the gap still sits between icon and title.
        textParams.setMarginStart((int) (24 * density));
        addView(text, textParams);
    }

    public void setNavDrawerItemIcon(@DrawableRes int iconRes) {
        // Passing 0 leaves no image.
        icon.setImageResource(iconRes);
    }

    public void setNavDrawerItemText(@StringRes int textRes) {
        // 0 is turned into null, because getText(0) would fail to find the resource. getText keeps
        // any styling in the string.
        text.setText(textRes == 0 ? null : getResources().getText(textRes));
    }
}
