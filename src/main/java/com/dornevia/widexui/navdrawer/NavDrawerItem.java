package com.dornevia.widexui.navdrawer;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

public class NavDrawerItem {

    /**
     * Creates a navigation drawer item.
     *
     * @param iconRes  resource id for the icon
     * @param titleRes resource id for the title
     */
    public NavDrawerItem(@DrawableRes int iconRes, @StringRes int titleRes) {
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        // Always 0 from this constructor; being final it cannot change later.
        this.flags = 0;
        this.selected = false;
    }

    @StringRes
    public final int titleRes;

    @DrawableRes
    public final int iconRes;

    public final int flags;

    /**
     * Only mutable field.
     */
    public boolean selected;
}
