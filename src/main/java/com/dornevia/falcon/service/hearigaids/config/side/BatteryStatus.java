/*
 * Classifies raw battery readings into coarse levels using the constants' thresholds.
 */
package com.dornevia.falcon.service.hearigaids.config.side;

public enum BatteryStatus
{
    CRITICAL(5),
    LOW(10),
    FULL(90),
    UNKNOWN(-1);


    private int value;

    BatteryStatus(int value) {
        this.value = value;
    }

    /**
     * The comparisons are strict: 11 and up gives FULL, 6 to 10 LOW, 1 to 5 CRITICAL, and 0 or
     * below UNKNOWN.
     */
    public static BatteryStatus getBatteryStatus(final int value) {
        if (value > BatteryStatus.LOW.getValue()) return FULL;
        if (value > BatteryStatus.CRITICAL.getValue()) return LOW;
        if (value > 0) return CRITICAL;
        return UNKNOWN;
    }

    public int getValue(){
        return this.value;
    }
}
