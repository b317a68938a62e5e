/*
 * RecyclerView adapter for the help overlay. Each bound page sets its texts and click handling,
 * then works out from screen positions where its highlight ring and text card go inside the list.
 * The ring is centred on the item's anchor view and scaled by the item. The card goes just above
 * or just below the ring, with a 16 dp gap.
 */
package com.dornevia.widexui.help;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dornevia.widexui.R;

import java.util.Collections;
import java.util.List;

/**
 * Pages of the help overlay, one per HelpItem, each as wide as the list. A page rings the item's
 * anchor view and shows the title and text in a card above or below it. Tapping a dismissable page
 * closes the overlay through the HelpCloseCallback.
 */
public class HelpAdapter extends RecyclerView.Adapter<HelpAdapter.HelpViewHolder> {

    /**
     * Called when the user taps a dismissable page.
     */
    public interface HelpCloseCallback {
        void onHelpHidden();
    }

    private final Activity activity;
    private final List<HelpItem> items;
    private final RecyclerView recyclerView;
    private final HelpCloseCallback closeCallback;

    /**
     * An empty adapter, for when the overlay shows a dialog fragment instead of help items.
     */
    public HelpAdapter() {
        // With the list empty, no view holder is ever created, so the null activity and callback
        // are never used.
        this(null, Collections.<HelpItem>emptyList(), null, null);
    }

    public HelpAdapter(Activity activity, List<HelpItem> items, RecyclerView recyclerView, HelpCloseCallback closeCallback) {
        this.activity = activity;
        this.items = items;
        this.recyclerView = recyclerView;
        this.closeCallback = closeCallback;
    }

    @NonNull
    @Override
    public HelpViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.control_help_item, parent, false);
        return new HelpViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HelpViewHolder holder, int position) {
        final HelpItem item = items.get(position);
        String title = item.getTitle(activity);
        holder.title.setText(title);
        // An empty title is hidden rather than left as a blank line.
        holder.title.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        holder.text.setText(item.getText(activity));

        // The whole page takes the tap; on a page that is not dismissable, the tap does nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.isDismissable()) {
                    closeCallback.onHelpHidden();
                }
            }
        });

        // Runs on every bind, so positions follow the anchor as it is at bind time.
        placeViews(holder, item);
    }

    /**
     * Positions the ring on the anchor and the card next to it, in the list's coordinates.
     */
    private void placeViews(HelpViewHolder holder, HelpItem item) {
        View anchor = item.getAnchor();
        int[] anchorLocation = new int[2];
        int[] listLocation = new int[2];
        anchor.getLocationOnScreen(anchorLocation);
        recyclerView.getLocationOnScreen(listLocation);

        // Screen positions are subtracted to get the anchor's offset inside the list, which is the
        // parent the margins are relative to.
        int left = anchorLocation[0] - listLocation[0];
        int top = anchorLocation[1] - listLocation[1];
        // For example, a 40 × 40 anchor with a scale of 2 gets an 80 × 80 ring.
        int width = anchor.getWidth() * item.getHighlightScale();
        int height = anchor.getHeight() * item.getHighlightScale();
        int gap = Math.round(16 * activity.getResources().getDisplayMetrics().density);

        FrameLayout.LayoutParams ringParams = new FrameLayout.LayoutParams(width, height);
        // Centres the ring on the anchor. With the numbers above, the margin is left + 20 - 40, so
        // the ring sticks out 20 px on each side.
        ringParams.leftMargin = left + anchor.getWidth() / 2 - width / 2;
        ringParams.topMargin = top + anchor.getHeight() / 2 - height / 2;
        holder.highlight.setLayoutParams(ringParams);
        // INVISIBLE rather than GONE keeps the ring's layout while hiding it.
        holder.highlight.setVisibility(item.isHighlighted() ? View.VISIBLE : View.INVISIBLE);

        // How far the ring reaches above and below the anchor; it is 20 px in the example. The
        // card is moved by this so it clears the ring.
        int ringOverhang = (height - anchor.getHeight()) / 2;
        FrameLayout.LayoutParams cardParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cardParams.leftMargin = gap;
        cardParams.rightMargin = gap;
        if (item.isBelow()) {
            cardParams.gravity = Gravity.TOP;
            // Top of the card is the ring's bottom plus the gap. It is clamped at 0 so it never
            // gets a negative margin.
            cardParams.topMargin = Math.max(0, top + anchor.getHeight() + ringOverhang + gap);
        } else {
            cardParams.gravity = Gravity.BOTTOM;
            // Measured up from the list's bottom edge, so the card's bottom sits one gap above the
            // ring's top. It is also clamped at 0.
            cardParams.bottomMargin = Math.max(0, recyclerView.getHeight() - top + ringOverhang + gap);
        }
        holder.card.setLayoutParams(cardParams);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class HelpViewHolder extends RecyclerView.ViewHolder {
        final View highlight;
        final View card;
        final TextView title;
        final TextView text;

        HelpViewHolder(View itemView) {
            super(itemView);
            highlight = itemView.findViewById(R.id.help_highlight);
            card = itemView.findViewById(R.id.help_card);
            title = itemView.findViewById(R.id.help_title);
            text = itemView.findViewById(R.id.help_text);
        }
    }
}
