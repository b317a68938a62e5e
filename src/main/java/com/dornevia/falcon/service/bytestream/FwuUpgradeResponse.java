package com.dornevia.falcon.service.bytestream;

/**
 * Result of an upgrade request; the status is a code of FwuUpgradeStatus.
 */
public final class FwuUpgradeResponse {
    private final int status;

    public FwuUpgradeResponse(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
