package com.dornevia.falcon.service.bytestream;

/**
 * Hardware board name of the TV box as zero-padded characters, e.g. "ts3-p2".
 */
public final class FwuGenericHardwareResponse {
    private final short[] boardType;

    public FwuGenericHardwareResponse(short[] boardType) {
        this.boardType = boardType;
    }

    public short[] getBoardType() {
        return boardType;
    }
}
