/*
 * Shows a list of SSL tags in a RecyclerView and reorders rows as tags are selected or deselected.
 * The adapter owns a list that setTags replaces wholesale, while moveSelected and moveDeselected
 * rewrite it and report a single move so RecyclerView can animate it. Each row is bound by
 * bindTag, which fills the TagViewHolder and turns the row's icon to 45 degrees when its tag is
 * selected. A row tap calls the onItemSelected handler given at construction and then rebinds
 * every row, so flag changes the handler makes on SslTag objects show at once. Subclasses can
 * override createTagViewHolder and bindTag, and bindTag overrides must call the base version.
 */
package com.dornevia.falcon.interactivepersonalization.tagging;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

import com.dornevia.dua.R;
import com.dornevia.falcon.util.AndroidExtensionsKt2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Base Adapter for reusable logic
 * When creating a new adapter extend this class
 *
 * @param onItemSelected function handler to be executed once Tag item is clicked
 */
public class SslBaseTagsAdapter extends RecyclerView.Adapter<SslBaseTagsAdapter.TagViewHolder> {
    public static final Companion Companion = new Companion();

    /**
     * Milliseconds over which the tag icon rotates.
     */
    private static final int ANIMATION_DURATION = 400;

    /**
     * Runs on each row tap before all rows are rebound, so flag changes it makes to the tag appear
     * in the next bind.
     */
    @NotNull
    private final Function1<SslTag, Unit> onItemSelected;

    @Override
    @NonNull
    public TagViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int layourResourceId) {
        // The view type is used directly as the layout resource to inflate, so item view types
        // must be layout ids.
        return createTagViewHolder(parent, layourResourceId);
    }

    @Override
    public void onBindViewHolder(@NonNull TagViewHolder holder, int position) {
        bindTag(holder, position);
    }

    @Override
    public int getItemCount() {
        return tagList.size();
    }

    public SslBaseTagsAdapter(@NotNull Function1<? super SslTag, Unit> onItemSelected) {
        // The unchecked cast only narrows the declared parameter type; the handler is still only
        // passed SslTag values.
        this.onItemSelected = (Function1<SslTag, Unit>) onItemSelected;

        tagList = new ArrayList<>();
    }

    public final Function1<SslTag, Unit> getOnItemSelected() {
        return onItemSelected;
    }

    /**
     * Returns the live list rather than a copy, so changes made through it reach the adapter
     * without any notification.
     */
    public final ArrayList<SslTag> getTagList() {
        return tagList;
    }

    /**
     * Replaced rather than cleared by setTags and moveSelected, so a list obtained earlier through
     * getTagList stops reflecting the adapter.
     */
    private ArrayList<SslTag> tagList;

    public final void setTags(@NonNull List<SslTag> tags) {
        // Copies into a fresh list so later changes to the caller's list don't reach the adapter;
        // the SslTag objects themselves are shared.
        tagList = new ArrayList<>();
        tagList.addAll(tags);
        notifyDataSetChanged();
    }

    public final void moveSelected() {
        // Finds the first selected tag; with none selected the method changes nothing.
        SslTag selectedTag = null;
        Iterator<SslTag> iterator = tagList.iterator();
        while (true) {
            if (iterator.hasNext()) {
                Object next = iterator.next();
                if (((SslTag) next).getSelected()) {
                    selectedTag = (SslTag) next;
                    break;
                }
            } else {
                break;
            }
        }

        if (selectedTag != null) {
            ArrayList<SslTag> sortedTags = new ArrayList<>();
            sortedTags.addAll(tagList);
            // Example: [A, B*, C] gives oldIndex 1 and the new list [B, A, C], reported as a move
            // from 1 to 0.
            Integer oldIndex = tagList.indexOf(selectedTag);

            // The selected tag goes first, followed by all unselected tags
            this.tagList = new ArrayList<>();
            this.tagList.add(sortedTags.get(oldIndex));
            // Only unselected tags are appended, so any selected tag after the first is left out
            // of the new list.
            Collection<SslTag> unselectedTags = new ArrayList<>();
            for (SslTag sortedTag : sortedTags) {
                if (!sortedTag.getSelected()) {
                    unselectedTags.add(sortedTag);
                }
            }
            this.tagList.addAll(unselectedTags);
            this.notifyItemMoved(oldIndex, 0);
        }
    }

    public final void moveDeselected(@NonNull List<SslTag> tags) {
        // Finds the first tag flagged deselected; with none the method changes nothing.
        SslTag deselectedTag = null;
        Iterator<SslTag> iterator = tagList.iterator();
        while (true) {
            if (iterator.hasNext()) {
                Object next = iterator.next();
                if (((SslTag) next).getDeselected()) {
                    deselectedTag = (SslTag) next;
                    break;
                }
            } else {
                break;
            }
        }

        if (deselectedTag != null) {
            Object matchingTag = null;
            // Looks up the tag with the same key in the given list; its position there is where
            // the deselected tag goes back.
            Iterator<SslTag> iterator2 = tags.iterator();
            while (true) {
                if (iterator2.hasNext()) {
                    Object next = iterator2.next();
                    SslTag it = (SslTag) next;
                    String tagKey = it.getKey();
                    String deselectedKey;
                    if (deselectedTag != null) {
                        deselectedKey = deselectedTag.getKey();
                    } else {
                        deselectedKey = null;
                    }

                    if (Intrinsics.areEqual(tagKey, deselectedKey)) {
                        matchingTag = next;
                        break;
                    }
                } else {
                    break;
                }
            }

            // Example: tagList [D, A, B, C] with D deselected and tags [A, D, B, C] gives oldIndex
            // 1.
            Integer oldIndex = CollectionsKt.indexOf(tags, matchingTag);
            if (oldIndex >= 0) {
                // Each slot from 0 through oldIndex takes the value of the next slot, dropping the
                // entry at index 0; continuing the example, [D, A, B, C] becomes [A, B, B, C].
                int i = 0;

                // Shift the tags in front of the original position one step to the left
                do {
                    // The bound check stops the last slot from reading past the end when oldIndex
                    // is the final index.
                    if (i < tagList.size() - 1) {
                        tagList.set(i, tagList.get(i + 1));
                    }

                    if (i == oldIndex) {
                        break;
                    }

                    ++i;
                } while (true);
            }

            // Writing the deselected tag at oldIndex replaces the duplicate the shift left there,
            // giving [A, D, B, C], and the move is reported from 0 to oldIndex.
            tagList.set(oldIndex, deselectedTag);
            notifyItemMoved(0, oldIndex);
        }
    }

    @NonNull
    public final SslTag getItem(int position) {
        Object item = tagList.get(position);
        Intrinsics.checkExpressionValueIsNotNull(item, "tagList[position]");
        return (SslTag) item;
    }

    @NonNull
    public TagViewHolder createTagViewHolder(@NotNull ViewGroup parent, int layourResourceId) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        Context context = parent.getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "parent.context");
        View view = AndroidExtensionsKt2.inflateView(context, layourResourceId, parent);
        return new TagViewHolder(view);
    }

    @CallSuper
    public void bindTag(@NonNull TagViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        holder.bind(getItem(position));
        // The current flag is applied on every bind, so rebinds after a tap animate the icon
        // toward its new state.
        rotateTagIcon(holder, getItem(position).getSelected());
    }

    /**
     * Rotates the row's sslTagIcon to 45 degrees when selected and back to 0 otherwise; the row
     * layout must contain that view.
     */
    public final void rotateTagIcon(@NotNull TagViewHolder holder, boolean isSelected) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        final float rotation;
        if (isSelected) {
            rotation = 45.0F;
        } else {
            rotation = 0.0F;
        }

        View itemView = holder.itemView;
        Intrinsics.checkExpressionValueIsNotNull(itemView, "holder.itemView");
        ImageView tagIcon = (ImageView) itemView.findViewById(R.id.sslTagIcon);
        tagIcon.animate().rotation(rotation).setDuration(ANIMATION_DURATION).start();
    }

    /**
     * Handles single SSL tag row handling
     */
    public final class TagViewHolder extends RecyclerView.ViewHolder {
        public TagViewHolder(@NotNull View view) {
            super(view);
            Intrinsics.checkParameterIsNotNull(view, "view");
        }

        private void onItemClicked(@NotNull SslTag tag) {
            // The handler runs first so its flag changes are in place before notifyDataSetChanged
            // rebinds every row.
            onItemSelected.invoke(tag);
            notifyDataSetChanged();
        }

        public final void bind(@NotNull SslTag tag) {
            Intrinsics.checkParameterIsNotNull(tag, "tag");
            View itemView = this.itemView;

            final LinearLayout tagLayout = (LinearLayout) itemView.findViewById(R.id.sslTag);
            tagLayout.setSelected(tag.getSelected());
            // The selected and enabled states let the layout's state drawables follow the flags; a
            // non-selectable tag gives a disabled row, which does not fire its click listener.
            tagLayout.setEnabled(tag.getSelectable());
            tagLayout.setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    onItemClicked(tag);
                }
            }));
            View rowView = itemView;
            Intrinsics.checkExpressionValueIsNotNull(rowView, "itemView");
            final TextView tagName = (TextView) rowView.findViewById(R.id.sslTagName);
            tagName.setText(tag.getSslName());
            tagName.setSelected(tag.getSelected());
            tagName.setEnabled(tag.getSelectable());
            // Scans the whole list on each bind, so fading depends on every tag's flags, not just
            // this row's.
            boolean hasDeselected = false;
            Iterator<SslTag> iterator = tagList.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().getDeselected()) {
                    hasDeselected = true;
                    break;
                }
            }

            // While a tag is deselected, only the selected and deselected rows stay visible
            if (hasDeselected) {
                // Example: with A selected and B deselected, rows A and B stay at alpha 1 and row
                // C becomes invisible at alpha 0.
                if (tag.getSelected()) {
                    rowView = itemView;
                    Intrinsics.checkExpressionValueIsNotNull(rowView, "itemView");
                    rowView.setAlpha(1.0F);
                } else if (tag.getDeselected()) {
                    rowView = itemView;
                    Intrinsics.checkExpressionValueIsNotNull(rowView, "itemView");
                    rowView.setAlpha(1.0F);
                } else {
                    rowView = itemView;
                    Intrinsics.checkExpressionValueIsNotNull(rowView, "itemView");
                    rowView.setAlpha(0.0F);
                }
            }

        }
    }

    /**
     * Holds no members; its private constructor leaves the static Companion field as the only
     * instance.
     */
    public static final class Companion {

        private Companion() {
        }
    }
}
