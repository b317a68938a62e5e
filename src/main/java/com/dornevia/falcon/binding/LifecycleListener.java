/*
 * Show and hide callbacks that LifecycleFragment invokes from onStart and onStop.
 */
package com.dornevia.falcon.binding;

public interface LifecycleListener {
    void onShow();

    void onHide();
}
