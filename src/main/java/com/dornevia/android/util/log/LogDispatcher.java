package com.dornevia.android.util.log;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class to forward all the logs to all the loggers attached
 */
public class LogDispatcher {

    /**
     * Shared by the whole process. Loggers can only be added, never removed, and every call
     * forwards to them in insertion order.
     */
    private static List<Logger> loggers = new ArrayList<>();

    /**
     * Add logger to the LogDispatcher
     *
     * @param logger
     *        The Logger
     *
     * @return true if the arg was added.
     */
    public static boolean addLogger(Logger logger) {
        // Rejects null and any logger already present by equals, so each logger gets a message at
        // most once per call. add runs only after both checks pass.
        return null != logger && !loggers.contains(logger) && loggers.add(logger);
    }

    /**
     * Forward log to all the loggers.
     *
     * @param tag, message
     */
    public static void verbose(String tag, String message) {
        // With no loggers registered, the message is dropped silently.
        for (Logger logger : loggers){
            logger.verbose(tag, message);
        }
    }

    /**
     * Forward log to all the loggers.
     *
     * @param tag, message
     */
    public static void debug(String tag, String message) {
        for (Logger logger : loggers){
            logger.debug(tag, message);
        }
    }

    /**
     * Forward log to all the loggers.
     *
     * @param tag, message
     */
    public static void info(String tag, String message) {
        for (Logger logger : loggers){
            logger.info(tag, message);
        }
    }

    /**
     * Forward log to all the loggers.
     *
     * @param tag, message
     */
    public static void warn(String tag, String message) {
        for (Logger logger : loggers){
            logger.warn(tag, message);
        }
    }

    /**
     * Forward log to all the loggers.
     *
     * @param tag, message, throwable
     */
    public static void error(String tag, String message, Throwable t) {
        for (Logger logger : loggers){
            logger.error(tag, message, t);
        }
    }
}
