/*
 * Declares a start and stop pair of lifecycle callbacks.
 */
package com.dornevia.falcon.service.hearigaids;

public interface ServiceLifecycle {
    void onStart();

    void onStop();
}
