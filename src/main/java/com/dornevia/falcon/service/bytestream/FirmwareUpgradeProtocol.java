package com.dornevia.falcon.service.bytestream;

public interface FirmwareUpgradeProtocol {
    void sendRequest(int requestId, byte[] byteArray);
}
