package com.dornevia.falcon.util;

/**
 * Fills the one placeholder of a string resource, such as "Go to %1$s".
 */
public class StringResolver {

    public String resolve(String template, String value) {
        return String.format(template, value);
    }
}
