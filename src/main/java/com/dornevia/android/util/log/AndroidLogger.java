/*
 * Forwards log calls to android.util.Log, dropping any whose level is below a configured minimum.
 * Messages longer than 4000 characters are split into numbered chunks, each written as its own
 * entry. Every call returns the sum of the values the Log calls returned, or 0 when the level is
 * filtered out.
 */
package com.dornevia.android.util.log;

import android.util.Log;

public class AndroidLogger implements Logger {

    /**
     * Compared numerically with the Log level constants; Log.VERBOSE is the lowest, so the default
     * constructor lets every level through.
     */
    private final int minLevel;
    private static final int MAX_INPUT = 4000;


    /**
     * Default constructor with all logging level enabled
     */
    public AndroidLogger() {
        this(Log.VERBOSE);
    }

    /**
     * Custom constructor with the minimum logging level that you want to enable
     */
    public AndroidLogger(int minLevel) {
        this.minLevel = minLevel;
    }

    @Override
    public int verbose(String tag, String message) {
        return log(Log.VERBOSE, tag, message, null);
    }

    @Override
    public int debug(String tag, String message) {
        return log(Log.DEBUG, tag, message, null);
    }

    @Override
    public int info(String tag, String message) {
        return log(Log.INFO, tag, message, null);
    }

    @Override
    public int warn(String tag, String message) {
        return log(Log.WARN, tag, message, null);
    }

    @Override
    public int error(String tag, String message, Throwable t) {
        return log(Log.ERROR, tag, message, t);
    }


    public boolean isLoggable(int logLevel) {
        if (logLevel >= minLevel) {
            return true;
        }

        return false;
    }

    protected int log(int logLevel, String tag, String msg, Throwable tr) {
        if (isLoggable(logLevel)) {
            // Locking on the class rather than the instance keeps the chunks of one message from
            // interleaving with output from any other AndroidLogger.
            synchronized (AndroidLogger.class) { // synchronize over all instances
                int ret = 0;
                if (msg.length() > MAX_INPUT) {

                    // For a 9000-character message chunkTotal is 2, so the loop writes three
                    // chunks covering 0-4000, 4000-8000 and 8000-9000, labelled 0/2, 1/2 and 2/2.
                    int chunkTotal = msg.length() / MAX_INPUT;
                    for (int chunkCount = 0; chunkCount <= chunkTotal; chunkCount++) {

                        int max = MAX_INPUT * (chunkCount + 1);
                        if (max >= msg.length()) {
                            max = msg.length();
                        }
                        String chunk = msg.substring(MAX_INPUT * chunkCount, max);

                        String debugText = String.format("[chunk %s/%s] %s", chunkCount, chunkTotal, chunk);
                        ret += logNative(logLevel, tag, debugText, tr);
                    }
                } else {
                    ret += logNative(logLevel, tag, msg, tr);
                }

                return ret;
            }
        }
        return 0;
    }

    /**
     * Maps the level to the matching Log method and passes the throwable only when it is non-null;
     * a level outside VERBOSE through ERROR writes nothing and returns 0.
     */
    protected int logNative(int logLevel, String tag, String msg, Throwable tr) {
        switch (logLevel){
            case Log.VERBOSE:
                return (null == tr) ? Log.v(tag, msg) : Log.v(tag, msg, tr);
            case Log.DEBUG:
                return (null == tr) ? Log.d(tag, msg) : Log.d(tag, msg, tr);
            case Log.INFO:
                return (null == tr) ? Log.i(tag, msg) : Log.i(tag, msg, tr);
            case Log.WARN:
                return (null == tr) ? Log.w(tag, msg) : Log.w(tag, msg, tr);
            case Log.ERROR:
                return (null == tr) ? Log.e(tag, msg) : Log.e(tag, msg, tr);
            default:
                return 0;
        }
    }
}
