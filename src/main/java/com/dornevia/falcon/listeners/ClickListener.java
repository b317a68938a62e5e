package com.dornevia.falcon.listeners;

import android.view.View;

/**
 * Ties a fixed position to a click, so one shared callback can tell which item was clicked.
 */
public final class ClickListener implements View.OnClickListener {

    final int position;
    final ClickCallback callback;

    public ClickListener(final ClickCallback callback, final int position) {
        this.callback = callback;
        this.position = position;
    }

    @Override
    public void onClick(final View v) {
        callback.onItemClick(position, v);
    }

    public interface ClickCallback {

        /**
         * Callback indicating a view was clicked.
         *
         * @param position The position this listener was created with.
         * @param view     The view that was clicked.
         */
        void onItemClick(int position, View view);
    }
}
