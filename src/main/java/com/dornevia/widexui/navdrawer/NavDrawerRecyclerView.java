/*
 * A RecyclerView that sets itself up in each of its three constructors with a vertical,
 * non-reversed LinearLayoutManager and with over-scroll effects turned off, so code or layouts
 * creating it need not set a layout manager.
 */
package com.dornevia.widexui.navdrawer;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class NavDrawerRecyclerView extends RecyclerView {
    public NavDrawerRecyclerView(final Context context) {
        super(context);
        setup();
    }

    public NavDrawerRecyclerView(final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public NavDrawerRecyclerView(final Context context, @Nullable final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    /**
     * Runs after the superclass constructor, so this layout manager replaces any that the
     * superclass may have created from attributes.
     */
    private void setup() {
        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        setOverScrollMode(OVER_SCROLL_NEVER);
    }
}
