package com.dornevia.falcon.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.dornevia.falcon.util.PermissionHelper;

/**
 * What this phone can do and what the user has already seen or allowed, kept in preferences:
 * help and tip flags, location primer consent and the firmware update time per side.
 */
public final class DeviceCapabilities {
    private static final String TS3_HELP_SHOWN = "ts3_help_shown";
    private static final String TIP_SHOWN = "leave_save_tip_pending";
    private static final String LOCATION_PRIMER_ACCEPTED = "location_primer_accepted";
    private static final String LEFT_DURATION = "firmware_update_duration_left";
    private static final String RIGHT_DURATION = "firmware_update_duration_right";

    private final Context context;
    private final SharedPreferences preferences;

    public DeviceCapabilities(Context context) {
        this.context = context.getApplicationContext();
        this.preferences = this.context.getSharedPreferences("device_capabilities", Context.MODE_PRIVATE);
    }

    public boolean isTs3HelpShown() {
        return preferences.getBoolean(TS3_HELP_SHOWN, false);
    }

    public void setTs3HelpShown(boolean shown) {
        preferences.edit().putBoolean(TS3_HELP_SHOWN, shown).apply();
    }

    /**
     * True until the leave-and-save tip has been shown once.
     */
    public boolean isTipShown() {
        return preferences.getBoolean(TIP_SHOWN, true);
    }

    public void setTipShown(boolean pending) {
        preferences.edit().putBoolean(TIP_SHOWN, pending).apply();
    }

    /**
     * True when the user accepted the location primer and the app holds a location permission.
     */
    public boolean isLocationGranted() {
        return preferences.getBoolean(LOCATION_PRIMER_ACCEPTED, false) && PermissionHelper.hasLocationPermission(context);
    }

    public void setLocationPrimerAccepted(boolean accepted) {
        preferences.edit().putBoolean(LOCATION_PRIMER_ACCEPTED, accepted).apply();
    }

    /**
     * Finding hearing aids by signal strength needs Bluetooth LE.
     */
    public boolean isFindMyHaSupported() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public long getLeftDuration() {
        return preferences.getLong(LEFT_DURATION, 0);
    }

    public void setLeftDuration(long duration) {
        preferences.edit().putLong(LEFT_DURATION, duration).apply();
    }

    public long getRightDuration() {
        return preferences.getLong(RIGHT_DURATION, 0);
    }

    public void setRightDuration(long duration) {
        preferences.edit().putLong(RIGHT_DURATION, duration).apply();
    }
}
