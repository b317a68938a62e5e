/*
 * Status codes of a write-page reply: 0 means success, 1 means failure.
 */
package com.dornevia.falcon.service.bytestream;

public enum FwuWritePageStatus {
    OK(0),
    ERROR(1);

    private final int code;

    FwuWritePageStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
