/*
 * Fragment base that logs attach, detach, resume and pause with the concrete subclass name, and
 * stamps the wall-clock time on each resume. Subclasses call exchangeResumeTime to store a fresh
 * timestamp and get back the one it replaces. That value tells them when the previous exchange
 * happened.
 */
package com.dornevia.falcon.interactivepersonalization.base;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dornevia.android.util.log.LogDispatcher;

public abstract class BaseLoggingFragment extends Fragment implements BaseView {

    private static final String logTag = "d";

    /**
     * Milliseconds since the epoch of the last exchange. It stays 0 until the first resume, so a
     * first exchange returns 0.
     */
    private long lastResumeTime;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        LogDispatcher.debug(logTag, "Fragment Attached: " + this.getClass().getSimpleName());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogDispatcher.debug(logTag, "Fragment Detached: " + this.getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The previous time returned here is discarded. A subclass that wants the gap between
        // resumes must call exchangeResumeTime itself, and it then gets the stamp this call just
        // wrote, not the earlier one.
        exchangeResumeTime();
        LogDispatcher.debug(logTag, "Fragment Resumed: " + this.getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        LogDispatcher.debug(logTag, "Fragment Paused: " + this.getClass().getSimpleName());
    }

    // Stores the current time and returns the previously stored one.
    protected long exchangeResumeTime() {
        // Read before overwriting. Two calls in a row return, on the second call, the time stored
        // by the first call.
        long lastResumeTime = this.lastResumeTime;
        this.lastResumeTime = System.currentTimeMillis();
        return lastResumeTime;
    }
}
