/*
 * Tracks whether the app is in the foreground by listening to every activity's lifecycle callbacks
 * and keeping the last started or resumed activity, where null means background. The first start
 * after background sends an app-opened event, records the start time and tells each listener
 * onForeground. When that current activity stops, the visible time goes out as an event, the
 * activity is cleared and each listener gets onBackground. Destruction of any activity is recorded
 * in the app storage.
 */
package com.dornevia.falcon;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.dornevia.android.util.log.LogDispatcher;
import com.dornevia.falcon.analytics.AnalyticsEvent;

import java.util.ArrayList;
import java.util.List;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "d";

    /**
     * Kept in registration order; both notify methods iterate a copy, so a listener that registers
     * another during a callback does not cause a ConcurrentModificationException.
     */
    private final List<ForegroundListener> listeners = new ArrayList<>();

    /**
     * Wall-clock milliseconds at which the current foreground session began, set only when leaving
     * background.
     */
    private long startTime;

    /**
     * Null both before any activity starts and after the current activity stops, so isInBackground
     * can rely on it alone.
     */
    private Activity currentActivity;

    @Override
    public void onActivityCreated(final Activity activity, final Bundle savedInstanceState) {
        logLifecycle("onActivityCreated", activity);
    }

    @Override
    public void onActivityStarted(final Activity activity) {
        logLifecycle("onActivityStarted", activity);
        // Example: A starts while this is null, so the event fires; B then starts while A is still
        // current, so nothing fires.
        boolean wasInBackground = this.currentActivity == null;

        this.currentActivity = activity;
        if (wasInBackground) {
            AnalyticsEvent.appOpened().send();
            startTime = System.currentTimeMillis();
            notifyStarted();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        logLifecycle("onActivityResumed", activity);
        this.currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        logLifecycle("onActivityPaused", activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        logLifecycle("onActivityStopped", activity);
        // When A opens B, Android starts and resumes B before stopping A, so this already points
        // at B and A's stop is ignored; only the last visible activity ends the session.
        if (this.currentActivity == activity) {
            // Integer division truncates: 1999 ms gives 1 s, and 800 ms gives 0, which sends no
            // event.
            long timeInSec = (System.currentTimeMillis() - startTime) / 1000;
            if (timeInSec > 0) {
                AnalyticsEvent.activeApp(timeInSec).send();
            }
            this.currentActivity = null;
            notifyStopped();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // N/A
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        logLifecycle("onActivityDestroyed", activity);
        // DorneviaApp.reportSessionTime reads an activity-destroyed timestamp from this same
        // storage on the next start.
        DorneviaApp.getInstance().getStorage().markActivityDestroyed();
    }

    private void notifyStarted() {
        List<ForegroundListener> listeners = new ArrayList<>(this.listeners);
        for (ForegroundListener listener : listeners) {
            listener.onForeground();
        }
    }

    private void notifyStopped() {
        List<ForegroundListener> listeners = new ArrayList<>(this.listeners);
        for (ForegroundListener listener : listeners) {
            listener.onBackground();
        }
    }

    public void addListener(ForegroundListener listener) {
        // Duplicates are judged with equals; a repeat is not added twice and only logs a warning.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        } else {
            String message = "Listener already registered in this " + TAG;
            LogDispatcher.warn(TAG, message);
        }
    }

    public Activity getCurrentActivity() {
        return this.currentActivity;
    }

    public boolean isInBackground() {
        return this.currentActivity == null;
    }

    private void logLifecycle(String tag, Activity activity) {
        LogDispatcher.debug(TAG, tag + ": " + activity.getClass().getSimpleName());
    }

    public interface ForegroundListener {

        void onForeground();

        void onBackground();
    }

}
