package com.dornevia.falcon.interactivepersonalization.tagging;

import android.content.Context;

import com.google.android.flexbox.FlexboxLayoutManager;

/**
 * A flexbox layout that never scrolls; the tag lists grow to show all their tags.
 */
public class NonScrollableFlexboxLayoutManager extends FlexboxLayoutManager {

    public NonScrollableFlexboxLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
