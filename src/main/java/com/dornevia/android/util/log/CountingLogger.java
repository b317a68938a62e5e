/*
 * Counts log calls per level without writing their messages. After each call it writes a debug
 * line whenever the total across all levels is a multiple of 100.
 */
package com.dornevia.android.util.log;

import android.util.Log;

/**
 * A logger that just counts the logs instead of writing them,
 * reporting the total count every 100 logs.
 */
public class CountingLogger implements Logger{

    private static final String TAG = "a";

    private int verboseCount;
    private int debugCount;
    private int infoCount;
    private int warnCount;
    private int errorCount;


    @Override
    public int verbose(String tag, String message) {
        verboseCount++;
        logProgress();
        return 0;
    }

    @Override
    public int debug(String tag, String message) {
        debugCount++;
        logProgress();
        return 0;
    }

    @Override
    public int info(String tag, String message) {
        infoCount++;
        logProgress();
        return 0;
    }

    @Override
    public int warn(String tag, String message) {
        warnCount++;
        logProgress();
        return 0;
    }

    @Override
    public int error(String tag, String message, Throwable t) {
        errorCount++;
        logProgress();
        return 0;
    }

    /**
     * Runs after every increment, so the line is written on calls 100, 200, 300 and so on,
     * whatever mix of levels produced them; tag, message and throwable are ignored.
     */
    private void logProgress() {
        int count = getTotalCount();
        if (count % 100 == 0) {
            Log.d(TAG, "Current log count: " + count);
        }
    }

    /**
     * Sum of the five per-level counters, each starting at zero.
     */
    public int getTotalCount() {
        return verboseCount + debugCount + infoCount + warnCount + errorCount;
    }
}
