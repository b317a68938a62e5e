package com.dornevia.falcon.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.view.ContextThemeWrapper;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;
import androidx.core.content.res.ResourcesCompat;

import com.dornevia.falcon.service.hearigaids.model.HearingAidDevice;

import java.util.Collection;
import java.util.Locale;

/**
 * Helpers for the phone, its screen and settings, and the app's resources.
 */
public final class DeviceUtil {

    private DeviceUtil() {
    }

    /**
     * The drawable with the theme overlay style applied, so its theme attributes resolve to that
     * style's colours.
     */
    public static Drawable getThemedDrawable(Context context, @StyleRes int style, @DrawableRes int drawable) {
        return ResourcesCompat.getDrawable(context.getResources(), drawable, new ContextThemeWrapper(context, style).getTheme());
    }

    public static Resources createLocalizedResources(Context context, Locale locale) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration).getResources();
    }

    /**
     * The string as a bullet point, e.g. "• Keep the phone close".
     */
    public static String getBulletLabel(Resources resources, @StringRes int stringRes) {
        return "\u2022 " + resources.getString(stringRes);
    }

    public static boolean isRtlLayout(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null
                && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The height of the status bar, which the content is laid out under.
     */
    public static int getContentOffsetTop(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /**
     * When the app was first installed, in milliseconds since the epoch.
     */
    public static long getAppInstallTime(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * The first device whose model code is not one of types or whose private label is not one of
     * privateLabels, or null when all devices are supported.
     */
    public static HearingAidDevice findUnmatchedProgram(Collection<HearingAidDevice> devices, int[] types, int[] privateLabels) {
        for (HearingAidDevice device : devices) {
            if (!contains(types, device.getModelCode()) || !contains(privateLabels, device.getPrivateLabel())) {
                return device;
            }
        }
        return null;
    }

    private static boolean contains(int[] values, int value) {
        for (int item : values) {
            if (item == value) {
                return true;
            }
        }
        return false;
    }
}
