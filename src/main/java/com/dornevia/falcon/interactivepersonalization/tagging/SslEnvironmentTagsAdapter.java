/*
 * Environment tag list that reuses the base adapter's selection callback and only sets the row
 * layout.
 */
package com.dornevia.falcon.interactivepersonalization.tagging;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import com.dornevia.dua.R;

/**
 * The environment tags; one of them is chosen.
 */
public final class SslEnvironmentTagsAdapter extends SslBaseTagsAdapter {

    public SslEnvironmentTagsAdapter(Function1<? super SslTag, Unit> onItemSelected) {
        super(onItemSelected);
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses one layout, and its id doubles as the view type.
        return R.layout.item_ssl_tag_environment;
    }
}
