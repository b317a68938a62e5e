/*
 * Static helpers that copy number arrays element by element into new arrays of the same length;
 * the private constructor prevents instances.
 */
package com.dornevia.android.util;

/**
 * Conversions between primitive and boxed number arrays.
 */
public final class ArrayUtils {

    private ArrayUtils() {
    }

    /**
     * Rounds each value to the nearest int.
     */
    public static int[] toIntArray(double[] values) {
        int[] result = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            // Math.round(double) returns a long that is narrowed to int; halves round up, so 2.5
            // gives 3 and -2.5 gives -2.
            result[i] = (int) Math.round(values[i]);
        }
        return result;
    }

    public static int[] toIntArray(Integer[] values) {
        int[] result = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            // Unboxing here throws NullPointerException on a null element.
            result[i] = values[i];
        }
        return result;
    }

    public static Integer[] toIntegerArray(int[] values) {
        Integer[] result = new Integer[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = values[i];
        }
        return result;
    }
}
