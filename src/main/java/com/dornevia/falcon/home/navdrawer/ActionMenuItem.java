/*
 * Drawer entry that carries a target Screen; NavDrawerPresenter reads that screen when the entry
 * is tapped and navigates to it.
 */
package com.dornevia.falcon.home.navdrawer;

import com.dornevia.falcon.feature.Screen;
import com.dornevia.widexui.navdrawer.NavDrawerItem;

/**
 * Menu item class identifies item with action
 */
public class ActionMenuItem extends NavDrawerItem {
    /**
     * The tap handler reads this. The update screen value opens a confirmation dialog instead of
     * navigating straight away.
     */
    private final Screen action;

    public ActionMenuItem(int iconRes, int textRes, Screen action) {
        super(iconRes, textRes);
        this.action = action;
    }

    Screen getAction() {
        return action;
    }

    /**
     * Sets the inherited selected flag, which makes NavDrawerViewHolder show the red alert icon on
     * the row the next time it is bound.
     */
    public void enable() {
        this.selected = true;
    }
}
