/*
 * Holds two ints fixed at construction; with no equals or hashCode of its own, two pairs compare
 * by identity.
 */
package com.dornevia.falcon.service.hearigaids.status;

/**
 * Represents a pair of integer values.
 */

public class IntPair {
    private int first;
    private int second;

    public IntPair( int first, int second ) {
        this.first = first;
        this.second = second;
    }

    public int getFirst() {
        return first;
    }

    public int getSecond() {
        return second;
    }
}
