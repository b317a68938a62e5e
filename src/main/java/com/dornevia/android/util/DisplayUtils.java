package com.dornevia.android.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.util.Objects;

/**
 * Utilities for working with screen display data and settings. e.g. screen width
 */
public class DisplayUtils {

    public static final String TAG = "j";

    private DisplayUtils() {}

    /**
     * Convert dp to px using the screen density
     *
     * @param dp
     *        dp value
     * @param context
     *        The Context object
     *
     * @return rv
     *         px value
     */
    public static int dpToPx(int dp, Context context) {
        // The cast truncates toward zero. For example, 3 dp at density 1.5 gives 4.5, which
        // returns 4.
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Get screen width in pixels.
     *
     * @return screenWidth
     *        width of device screen in pixels
     */
    public static int getScreenWidth(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Throws NullPointerException at once if this context yields no window service.
        Display display = Objects.requireNonNull(windowManager).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * Check if current layout is RTL
     *
     * @param context
     *        The Context object
     *
     * @return rv
     *         true if RTL, false otherwise
     */
    public static boolean isRtl(Context context) {
        // Read from this context's own resources, so the result follows that context's
        // configuration.
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
