package com.dornevia.falcon.service.bytestream;

/**
 * Answer of the TV box when it leaves firmware-upgrade BLE mode.
 */
public final class FwuExitBleResponse {
    private final int status;

    public FwuExitBleResponse(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "FwuExitBleResponse{status=" + status + '}';
    }
}
