package com.dornevia.falcon.service.bytestream;

/**
 * Result of a write-page request; the status is a code of FwuWritePageStatus.
 */
public final class FwuWritePageResponse {
    private final int status;

    public FwuWritePageResponse(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
