/*
 * Relays this fragment's start and stop to one optional LifecycleListener, and relays nothing
 * unless DorneviaApp's pending flag is set at that moment.
 */
package com.dornevia.falcon.binding;

import androidx.fragment.app.Fragment;

import com.dornevia.falcon.DorneviaApp;

/**
 * Forwards onStart as onShow and onStop as onHide, but only while DorneviaApp reports isPending().
 */
public class LifecycleFragment extends Fragment {
    private LifecycleListener listener;

    public void setListener(LifecycleListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStart() {
        super.onStart();
        // super.onStart() runs before the checks, so the fragment's own lifecycle proceeds even
        // when nothing is relayed; a null listener is skipped the same way.
        if (!DorneviaApp.getInstance().isPending()) {
            return;
        }

        if (listener == null) {
            return;
        }

        listener.onShow();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (!DorneviaApp.getInstance().isPending()) {
            return;
        }

        if (listener == null) {
            return;
        }

        listener.onHide();
    }
}
