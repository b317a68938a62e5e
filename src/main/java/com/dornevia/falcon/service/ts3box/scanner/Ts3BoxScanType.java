package com.dornevia.falcon.service.ts3box.scanner;

/**
 * What a TV box scan looks for: the firmware version, a box ready for a connection, or the
 * version after an installation.
 */
public enum Ts3BoxScanType {
    FW_VERSION,
    CONNECTIBLE_DEVICE,
    INSTALL_STATUS
}
