/*
 * Reduces a model number string to a series code by substring match, returning MODEL_UNKNOWN for
 * null or when no code matches.
 */
package com.dornevia.falcon.service.hearigaids.model;

public class ModelNameParser {

    public static String parseModel(String modelNumber) {
        if (modelNumber == null) {
            return "MODEL_UNKNOWN";
        }
        // Checks run from 440 down to 110, so a string containing several codes yields the first
        // in that order; for example, "X440-110" gives "440".
        if (modelNumber.contains("440")) {
            return "440";
        }
        if (modelNumber.contains("330")) {
            return "330";
        }
        if (modelNumber.contains("220")) {
            return "220";
        }
        if (modelNumber.contains("110")) {
            return "110";
        }
        return "MODEL_UNKNOWN";
    }
}
