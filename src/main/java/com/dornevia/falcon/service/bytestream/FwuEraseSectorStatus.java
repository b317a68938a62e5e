/*
 * Status codes of an erase-sector reply: 0 means success, 1 means failure.
 */
package com.dornevia.falcon.service.bytestream;

public enum FwuEraseSectorStatus {
    OK(0),
    ERROR(1);

    private final int code;

    FwuEraseSectorStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
