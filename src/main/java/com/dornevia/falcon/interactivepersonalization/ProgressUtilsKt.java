/*
 * Compares doubles with a tolerance so progress values count as finished despite rounding.
 */
package com.dornevia.falcon.interactivepersonalization;

public final class ProgressUtilsKt {
    public static final boolean isWithinDelta(double value, double other, double delta) {
        return Math.abs(value - other) <= delta;
    }

    public static final boolean isProgressCompleted(double value) {
        // Any value within 0.001 of 100 counts as done: 99.9995 passes, while 99.998 differs by
        // 0.002 and does not.
        return isWithinDelta(value, 100.0d, 0.001d);
    }
}
