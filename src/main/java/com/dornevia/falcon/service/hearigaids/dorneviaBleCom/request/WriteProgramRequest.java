package com.dornevia.falcon.service.hearigaids.dorneviaBleCom.request;

import java.util.UUID;

/**
 * Write of a program to the program/volume characteristic.
 */
public class WriteProgramRequest extends DorneviaBleRequest {

    public WriteProgramRequest(String deviceId, UUID serviceUuid, UUID characteristicUuid, byte[] values, long sleep) {
        super(deviceId, serviceUuid, characteristicUuid, Method.WRITE, values, sleep);
    }
}
