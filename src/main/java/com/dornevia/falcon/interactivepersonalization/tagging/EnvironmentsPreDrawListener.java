package com.dornevia.falcon.interactivepersonalization.tagging;

import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Records the full height of the environment list once it is laid out with all its tags, so the
 * list can later expand back to it.
 */
public class EnvironmentsPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    private final RecyclerView list;
    private final ViewTreeObserver observer;
    private final SslTaggingFragment fragment;

    public EnvironmentsPreDrawListener(RecyclerView list, ViewTreeObserver observer, SslTaggingFragment fragment) {
        this.list = list;
        this.observer = observer;
        this.fragment = fragment;
    }

    @Override
    public boolean onPreDraw() {
        if (list.getMeasuredHeight() > 0) {
            fragment.setMeasuredHeight(list.getMeasuredHeight());
            if (observer.isAlive()) {
                observer.removeOnPreDrawListener(this);
            } else {
                list.getViewTreeObserver().removeOnPreDrawListener(this);
            }
        }
        return true;
    }
}
