package com.dornevia.falcon.service.ts3box;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;

/**
 * Per TV box (by streaming id): its last known firmware version, in list form such as
 * "[2, 0, 0]", and whether the update alert was shown.
 */
public class Ts3BoxPrefsHelper {
    private static final String FW_VERSION = "ts3_fw_version_";
    private static final String ALERT_SHOWN = "ts3_alert_shown_";

    private final SharedPreferences preferences;

    public Ts3BoxPrefsHelper(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("ts3box_preferences", Context.MODE_PRIVATE);
    }

    public void setFwVersionByDevice(String version, byte[] streamingId) {
        setLocalFwVersion(version, streamingId);
    }

    public void setLocalFwVersion(String version, byte[] streamingId) {
        preferences.edit().putString(FW_VERSION + key(streamingId), version).apply();
    }

    /**
     * Null when no version is known.
     */
    public String getLocalFwVersion(byte[] streamingId) {
        return preferences.getString(FW_VERSION + key(streamingId), null);
    }

    public void setAlertShown(boolean shown, byte[] streamingId) {
        preferences.edit().putBoolean(ALERT_SHOWN + key(streamingId), shown).apply();
    }

    /**
     * True while an update was offered for the box and it does not run the bundled firmware.
     */
    public boolean shouldShowAlert(byte[] streamingId) {
        return preferences.getBoolean(ALERT_SHOWN + key(streamingId), false) && shouldScanForFwVersion(streamingId);
    }

    /**
     * True until the box is known to run the bundled firmware.
     */
    public boolean shouldScanForFwVersion(byte[] streamingId) {
        return !Arrays.toString(AppInfo.getBundledFwVersion()).equals(getLocalFwVersion(streamingId));
    }

    public void clear(byte[] streamingId) {
        preferences.edit()
                .remove(FW_VERSION + key(streamingId))
                .remove(ALERT_SHOWN + key(streamingId))
                .apply();
    }

    private static String key(byte[] streamingId) {
        return Arrays.toString(streamingId);
    }
}
