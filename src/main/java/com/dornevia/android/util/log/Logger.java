package com.dornevia.android.util.log;

/**
 * Interface to be implemented by any Logger
 */
public interface Logger {

    /**
     * Return values are implementation defined. CountingLogger always returns 0.
     */
    int verbose(String tag, String message);

    int debug(String tag, String message);

    int info(String tag, String message);

    int warn(String tag, String message);

    int error(String tag, String message, Throwable t);
}
