/*
 * Treats the device as an emulator when the build fingerprint is missing or contains "generic", or
 * when Espresso is on the classpath. The Espresso lookup runs once and its answer is cached in a
 * static flag.
 */
package com.dornevia.android.util;

import android.os.Build;

import java.util.concurrent.atomic.AtomicBoolean;

public class EmulatorDetector {
    private static AtomicBoolean espressoDetected;

    public static boolean isEmulator() {
        return Build.FINGERPRINT == null || Build.FINGERPRINT.contains("generic") || isRunningUITest();
    }

    // Espresso on the classpath means an instrumented UI test is running
    public static synchronized boolean isRunningUITest() {
        boolean running = true;
        // Synchronized so concurrent first calls cannot race on the cache.
        if (espressoDetected == null) {
            try {
                Class.forName("androidx.test.espresso.Espresso");
                espressoDetected = new AtomicBoolean(true);
            } catch (ClassNotFoundException e) {
                espressoDetected = new AtomicBoolean(false);
            }
        }
        if (!espressoDetected.get()) {
            running = false;
        }
        return running;
    }
}
