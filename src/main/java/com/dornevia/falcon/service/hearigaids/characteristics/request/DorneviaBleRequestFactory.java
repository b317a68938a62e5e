/*
 * Builds the GATT requests sent to a hearing aid. readRequest returns a Device Information read.
 * The three program/volume methods each fill a fresh ProgramVolumeCharacteristic, with a program,
 * a mode key or a status request. They then wrap its bytes as a write to that characteristic of
 * the HA service. Each of these writes carries WRITE_SLEEP, so the queue pauses 100 ms before its
 * next poll.
 */
package com.dornevia.falcon.service.hearigaids.characteristics.request;

import com.dornevia.falcon.service.hearigaids.characteristics.CharacteristicType;
import com.dornevia.falcon.service.hearigaids.characteristics.ProgramVolumeCharacteristic;
import com.dornevia.falcon.service.hearigaids.dorneviaBleCom.request.DeviceInfoRequest;
import com.dornevia.falcon.service.hearigaids.dorneviaBleCom.request.DorneviaBleRequest;
import com.dornevia.falcon.service.hearigaids.dorneviaBleCom.request.WriteProgramRequest;
import com.dornevia.falcon.service.hearigaids.model.DeviceProgram;

/**
 * Builds the requests of the read chain and of program writes on the program/volume characteristic.
 */
public class DorneviaBleRequestFactory {

    /**
     * Time the write queue waits after a program/volume request before its next poll.
     */
    private static final long WRITE_SLEEP = 100;

    /**
     * First read after service discovery: the PnP ID.
     */
    public static DorneviaBleRequest readRequest(String deviceId) {
        return DeviceInfoRequest.pnpId(deviceId);
    }

    /**
     * Unlike selectRequest and statusRequest this returns a WriteProgramRequest, which differs
     * only in type; the method is still WRITE and the sleep is the same 100 ms.
     */
    public static DorneviaBleRequest writeRequest(String deviceId, DeviceProgram program) {
        ProgramVolumeCharacteristic programVolume = new ProgramVolumeCharacteristic(ProgramVolumeCharacteristic.CHARACTERISTIC_TYPE.getUuid());
        programVolume.writeProgram(program);
        return new WriteProgramRequest(deviceId, CharacteristicType.HA_SERVICE.getUuid(),
                ProgramVolumeCharacteristic.CHARACTERISTIC_TYPE.getUuid(), programVolume.getValue(), WRITE_SLEEP);
    }

    public static DorneviaBleRequest selectRequest(String deviceId, byte programKey) {
        // A new characteristic is built on each call, so values from earlier requests are never
        // carried into this one.
        ProgramVolumeCharacteristic programVolume = new ProgramVolumeCharacteristic(ProgramVolumeCharacteristic.CHARACTERISTIC_TYPE.getUuid());
        programVolume.setMode(programKey);
        return write(deviceId, programVolume);
    }

    /**
     * Only the status-request fields are set; the bytes go out as an ordinary write.
     */
    public static DorneviaBleRequest statusRequest(String deviceId) {
        ProgramVolumeCharacteristic programVolume = new ProgramVolumeCharacteristic(ProgramVolumeCharacteristic.CHARACTERISTIC_TYPE.getUuid());
        programVolume.sendStatusRequest();
        return write(deviceId, programVolume);
    }

    /**
     * Shared by selectRequest and statusRequest: service HA_SERVICE, the program/volume
     * characteristic, method WRITE and WRITE_SLEEP.
     */
    private static DorneviaBleRequest write(String deviceId, ProgramVolumeCharacteristic programVolume) {
        return new DorneviaBleRequest(deviceId, CharacteristicType.HA_SERVICE.getUuid(),
                ProgramVolumeCharacteristic.CHARACTERISTIC_TYPE.getUuid(), DorneviaBleRequest.Method.WRITE,
                programVolume.getValue(), WRITE_SLEEP);
    }
}
