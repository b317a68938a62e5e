package com.dornevia.falcon;

/**
 * A screen that can leave demo mode: it asks first (the exit-demo dialog), then leaves.
 */
public interface LifecycleListener {

    void showExitDemoDialog();

    void exitDemoMode();
}
