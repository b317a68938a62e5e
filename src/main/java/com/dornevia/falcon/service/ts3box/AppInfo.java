/*
 * Static holder of the bundled TV box firmware version and of the asset file names of the two
 * firmware images. Each version getter returns a fresh copy of the same three bytes.
 */
package com.dornevia.falcon.service.ts3box;

/**
 * The TV box firmware bundled with the app: its version and its image assets per board type.
 */
public final class AppInfo {
    private static final byte[] FIRMWARE_VERSION = {2, 0, 0};
    private static final String P2_FIRMWARE_ASSET = "ts3image_p2.bin";
    private static final String PP_FIRMWARE_ASSET = "ts3image_pp.bin";

    private AppInfo() {
    }

    public static byte[] getFirmwareVersion() {
        // Cloned so that a caller who changes the returned array cannot alter the version the
        // other getters report.
        return FIRMWARE_VERSION.clone();
    }

    public static byte[] getBundledFwVersion() {
        return getFirmwareVersion();
    }

    public static byte[] getInfo() {
        return getFirmwareVersion();
    }

    public static byte[] getDetectedApps() {
        return getFirmwareVersion();
    }

    public static String getP2FirmwareAsset() {
        return P2_FIRMWARE_ASSET;
    }

    public static String getPpFirmwareAsset() {
        return PP_FIRMWARE_ASSET;
    }
}
