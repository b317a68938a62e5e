/*
 * Linear search over a drawable state array; contains is true when indexOf finds the state, and a
 * null array holds nothing, giving -1.
 */
package com.dornevia.android.util;

public class DrawableStates {
    public static boolean contains(int[] stateSet, int state) {
        return indexOf(stateSet, state) != -1;
    }

    public static int indexOf(int[] stateSet, int state) {
        if (stateSet == null) {
            return -1;
        }
        int count = stateSet.length;
        for (int i = 0; i < count; i++) {
            if (state == stateSet[i]) {
                return i;
            }
        }
        return -1;
    }
}
