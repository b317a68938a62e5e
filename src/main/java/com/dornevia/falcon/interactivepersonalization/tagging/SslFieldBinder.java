/*
 * Writes the given presenter straight into the fragment's presenter field.
 */
package com.dornevia.falcon.interactivepersonalization.tagging;

public final class SslFieldBinder {
    public static void assignField(final SslTaggingFragment instance, final SslTaggingContract.Presenter presenter) {
        instance.presenter = presenter;
    }
}
