package com.dornevia.falcon.service.bytestream;

/**
 * Firmware version of the TV box, one unsigned value per version part.
 */
public final class FwuGenericVersionResponse {
    private final short[] version;

    public FwuGenericVersionResponse(short[] version) {
        this.version = version;
    }

    public short[] getVersion() {
        return version;
    }
}
