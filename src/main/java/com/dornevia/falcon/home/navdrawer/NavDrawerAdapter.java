/*
 * Feeds drawer items to a RecyclerView: each row is a data-bound wrapper view, and its holder
 * binds the item at that position. The adapter keeps the list it was given rather than a copy, so
 * additions and removals through it also change the caller's list. Each change redraws every row.
 */
package com.dornevia.falcon.home.navdrawer;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dornevia.falcon.binding.NavDrawerItemWrapperBinding;
import com.dornevia.widexui.navdrawer.NavDrawerItem;

import java.util.List;

public class NavDrawerAdapter extends RecyclerView.Adapter<NavDrawerViewHolder> {

    private List<NavDrawerItem> items;

    NavDrawerAdapter(List<NavDrawerItem> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public NavDrawerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        NavDrawerItemWrapperBinding binding = NavDrawerItemWrapperBinding.inflate(
                LayoutInflater.from(parent.getContext()),
                parent,
                false
        );
        return new NavDrawerViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull NavDrawerViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Position must be between 0 and size inclusive or List.add throws. The full data-set
     * notification rebinds every row, not just the inserted one.
     */
    public void addItem(NavDrawerItem item, int position) {
        items.add(position, item);
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        items.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Returns null only when the list is null or empty; with a non-empty list, an out-of-range
     * position throws from List.get.
     */
    public NavDrawerItem getItem(int position) {
        if (this.items != null && this.items.size() > 0) {
            return this.items.get(position);
        }
        return null;
    }
}
