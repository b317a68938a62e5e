/*
 * Binds a drawer item into its data-bound row and shows or hides the row's alert icon according to
 * the item's selected flag.
 */
package com.dornevia.falcon.home.navdrawer;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dornevia.dua.R;
import com.dornevia.falcon.binding.NavDrawerItemWrapperBinding;
import com.dornevia.widexui.navdrawer.NavDrawerItem;

public class NavDrawerViewHolder extends RecyclerView.ViewHolder {

    private NavDrawerItemWrapperBinding binding;

    public NavDrawerViewHolder(NavDrawerItemWrapperBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }

    void bind(NavDrawerItem navDrawerItem) {
        this.binding.setNavDrawerItem(navDrawerItem);
        // executePendingBindings applies the new item at once rather than on the next frame, so
        // the row is correct before RecyclerView measures it.
        this.binding.executePendingBindings();
        ImageView imgAlertIcon = itemView.findViewById(R.id.imgAlertIcon);
        imgAlertIcon.setImageResource(R.drawable.ic_alert_red);
        // For example, an ActionMenuItem after enable() has selected true and shows the red alert;
        // an item with selected false hides it with GONE, which also frees its space in the row.
        int visibility = navDrawerItem.selected ? View.VISIBLE: View.GONE;
        imgAlertIcon.setVisibility(visibility);
    }
}
