/*
 * Each method returns a fixed text naming the kind of value that failed validation: HA config,
 * program/volume, special program, personal program or program configuration.
 */
package com.dornevia.falcon.service.hearigaids.dorneviaBleCom;

/**
 * Log messages for characteristic values that fail validation.
 */
public class CharacteristicMessages {

    public static String getValues() {
        return "Invalid HA config value";
    }

    /**
     * Returns the program/volume message, not a sleep value.
     */
    public static String getSleep() {
        return "Invalid program/volume value";
    }

    public static String specialValueMessage() {
        return "Invalid special program value";
    }

    public static String customKeyMessage() {
        return "Invalid personal program value";
    }

    public static String unknownProgramMessage() {
        return "Invalid program configuration value";
    }
}
