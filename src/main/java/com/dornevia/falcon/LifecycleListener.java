package com.dornevia.falcon;

/**
 * Pair of callbacks for a start and the matching stop.
 */
public interface LifecycleListener {

    void onStarted();

    void onStopped();
}
