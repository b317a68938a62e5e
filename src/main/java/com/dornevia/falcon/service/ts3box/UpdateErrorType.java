/*
 * Each constant carries a fixed English message, returned by getErrorMessage. Ts3BoxDeviceService
 * passes the constant itself on to onUpdateError.
 */
package com.dornevia.falcon.service.ts3box;

/**
 * Why a TV box firmware update failed.
 */
public enum UpdateErrorType {
    UNKNOWN("Unknown error"),
    FW_FILE_NOT_FOUND("Firmware file not found"),
    BOARD_TYPE_NOT_SUPPORTED("Board type not supported"),
    FW_BAD_PAGE_SIZE("Bad flash page size"),
    FW_TOO_BIG("Firmware too big for the flash"),
    FW_ERASE_SECTOR("Erasing a sector failed"),
    FW_WRITE_PAGE("Writing a page failed"),
    FW_CRC_MISMATCH("Firmware CRC mismatch"),
    FW_INSTALLATION("Installation failed"),
    FW_FIRST_ATTEMPT_INSTALLATION("First installation attempt failed"),
    FW_DID_NOT_CONNECT_AFTER_INSTALL("Device did not connect after installation"),
    FW_DISCONNECT("Device disconnected");

    /**
     * Set once per constant by the constructor and never changed.
     */
    private final String errorMessage;

    UpdateErrorType(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
