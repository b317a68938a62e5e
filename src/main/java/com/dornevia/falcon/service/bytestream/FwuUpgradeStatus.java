/*
 * Status codes of an upgrade reply: 0 means success, 1 means failure.
 */
package com.dornevia.falcon.service.bytestream;

public enum FwuUpgradeStatus {
    OK(0),
    ERROR(1);

    private final int code;

    FwuUpgradeStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
