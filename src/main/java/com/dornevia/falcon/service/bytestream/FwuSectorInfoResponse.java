package com.dornevia.falcon.service.bytestream;

/**
 * CRC-32 of one flash sector as the TV box holds it.
 */
public final class FwuSectorInfoResponse {
    private final long crc;

    public FwuSectorInfoResponse(long crc) {
        this.crc = crc;
    }

    public long getCrc() {
        return crc;
    }
}
