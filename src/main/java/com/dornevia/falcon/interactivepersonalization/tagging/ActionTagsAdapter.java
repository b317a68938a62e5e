/*
 * Adapts action tags for a list: each tag is bound by the base adapter and then fades to 30%
 * opacity when its item is not selectable, or back to full opacity when it is. Every row uses the
 * same action-tag layout, row positions serve as stable ids, and the selection callback is passed
 * to the base class.
 */
package com.dornevia.falcon.interactivepersonalization.tagging;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import com.dornevia.dua.R;

public final class ActionTagsAdapter extends SslBaseTagsAdapter {
    
    @Override
    public void onBindViewHolder(SslBaseTagsAdapter.TagViewHolder holder, int position) {
        bindTag((SslBaseTagsAdapter.TagViewHolder) holder, position);
    }
    
    @Override
    public void bindTag(SslBaseTagsAdapter.TagViewHolder holder, int position) {
        super.bindTag(holder, position);
        // Runs after the base binding, so a reused view that was faded earlier animates back to
        // the alpha its new item needs.
        animateEnableState(holder, getItem(position).getSelectable());
    }
    
    // Disabled tags are faded out rather than hidden.
    private final void animateEnableState(SslBaseTagsAdapter.TagViewHolder holder, boolean enabled) {
        // The change is animated over 400 ms on the sslTag layout, not the whole item view.
        float alpha = enabled ? 1.0F : 0.3F;
        View itemView = holder.itemView;
        ((LinearLayout) itemView.findViewById(R.id.sslTag)).animate().alpha(alpha).setDuration(400L).start();
    }
    
    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids stay tied to rows only while items are not
        // inserted, removed or reordered.
        return position;
    }
    
    @Override
    public int getItemViewType(int position) {
        return R.layout.item_ssl_tag_action;
    }
    
    public ActionTagsAdapter(Function1<? super SslTag, Unit> onItemSelected) {
        super(onItemSelected);
        // Tells RecyclerView to identify rows by getItemId, which here is the position.
        setHasStableIds(true);
    }
}
