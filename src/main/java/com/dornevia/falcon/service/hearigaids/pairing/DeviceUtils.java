/*
 * Static helpers for hearing-aid devices: short text descriptions for logs, null-tolerant
 * completeness and usability checks, and platform queries for emulator and Bluetooth LE support.
 */
package com.dornevia.falcon.service.hearigaids.pairing;

import android.content.Context;
import android.content.pm.PackageManager;

import com.dornevia.android.util.EmulatorDetector;
import com.dornevia.android.util.log.LogDispatcher;
import com.dornevia.falcon.service.hearigaids.model.HearingAidDevice;

import java.util.Collection;
import java.util.Locale;

public class DeviceUtils {

    /**
     * Formats the id followed by the side's string form in parentheses; a null device gives
     * null(null).
     */
    public static String describe(HearingAidDevice device) {

        boolean isNull = device == null;

        String side = isNull ? "null" : String.valueOf(device.getSide());
        String id = isNull ? "null" : device.getId();
        return String.format(Locale.US, "%s(%s)", id, side);

    }

    /**
     * Null input returns null rather than text, and an empty collection returns no-devices. Null
     * entries are described as null(null).
     */
    public static String describeAll(Collection<HearingAidDevice> devices) {

        if(devices == null) {
            return null;
        }

        if(devices.isEmpty()) {
            return "no-devices";
        }

        StringBuilder sb = new StringBuilder();
        for(HearingAidDevice d : devices) {
            if(sb.length() != 0) {
                sb.append(", ");
            }
            sb.append(describe(d));
        }

        return sb.toString();
    }

    public static boolean isPopulated(HearingAidDevice device) {
        return device != null && device.isComplete();
    }

    /**
     * Logs at info level under the given tag only when the device is null or incomplete, then
     * returns the completeness result for the caller to branch on.
     */
    public static boolean checkPopulated(String logTag, HearingAidDevice device, String msg) {

        boolean isPopulated = isPopulated(device);

        if(!isPopulated) {
            LogDispatcher.info(logTag, msg + " | " + describe(device) + " not populated - discarding");
        }

        return isPopulated;
    }

    /**
     * Reports whether the app runs on an emulator; it does not look at the build type.
     */
    public static boolean isDebugBuild() {
        return EmulatorDetector.isEmulator();
    }

    public static boolean hasBluetoothLe(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * Uses isUsable, which is a separate check from the isComplete test in isPopulated.
     */
    public static boolean isActive(HearingAidDevice device) {
        return device != null && device.isUsable();
    }

}
