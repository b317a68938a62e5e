/*
 * Shows short toasts through a single Companion instance; the static showToast is a shortcut to
 * it.
 */
package com.dornevia.falcon.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts for developer messages.
 */
public final class ToastUtil {
    /**
     * Created once when the class loads and shared by all callers.
     */
    public static final Companion Companion = new Companion();

    private ToastUtil() {
    }

    public static void showToast(Context context, String message) {
        Companion.showToastMessage(context, message);
    }

    public static final class Companion {
        private Companion() {
        }

        public void showToastMessage(Context context, String message) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
