package com.dornevia.falcon.service.bytestream;

/**
 * Result of an erase-sector request; the status is a code of FwuEraseSectorStatus.
 */
public final class FwuEraseSectorResponse {
    private final int status;

    public FwuEraseSectorResponse(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
