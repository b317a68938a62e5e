/*
 * Builds one-line strings that describe an Intent's action and extras, or a Bundle's entries.
 */
package com.dornevia.falcon.service.hearigaids.util;

import android.content.Intent;
import android.os.Bundle;

import java.util.Set;

/**
 * Simple utility that formats data to e.g. String values.
 */
public class IntentFormatter {

    public static final String TAG = "a";

    /**
     * Private, so the class, which holds only static helpers, is never instantiated.
     */
    private IntentFormatter() {
        super();
    }

    /**
     * A null intent yields Intent[ action:null, extras{ null } ]; otherwise the extras go through
     * formatBundle.
     */
    public static String formatIntent(Intent intent) {
        String action = null;
        String extras = null;

        if (intent != null) {
            action = intent.getAction();
            extras = formatBundle(intent.getExtras());
        }

        return "Intent[ action:" + action + ", extras{ " + extras + " } ]";
    }

    /**
     * Returns null for a null bundle and an empty string for an empty one. Otherwise the entries
     * appear as key: value, joined by a comma and a space in keySet order, with each value turned
     * into text by StringBuilder.append.
     */
    public static String formatBundle(Bundle bundle) {
        String bundleValue = null;

        if (bundle != null) {
            StringBuilder bundleValues = new StringBuilder();

            Set<String> bundleKeys = bundle.keySet();
            for (String key : bundleKeys) {
                if (bundleValues.length() > 0) {
                    bundleValues.append(", ");
                }

                bundleValues.append( key ).append( ": " ).append( bundle.get(key) );
            }

            bundleValue = bundleValues.toString();
        }

        return bundleValue;
    }

}
