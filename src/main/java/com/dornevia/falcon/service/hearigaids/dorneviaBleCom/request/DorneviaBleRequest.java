/*
 * Describes one GATT operation for a request queue. Every field is set once in the constructor and
 * read back through getters; subclasses fix some of them. DeviceInfoRequest passes null values for
 * its reads, and writes carry the bytes to send.
 */
package com.dornevia.falcon.service.hearigaids.dorneviaBleCom.request;

import java.util.Arrays;
import java.util.UUID;

/**
 * One GATT request: a read or a write of a characteristic of a device, with the time in ms the
 * queue waits before its next poll.
 */
public class DorneviaBleRequest {

    public enum Method {
        READ,
        WRITE
    }

    private final String deviceId;
    private final UUID serviceUuid;
    private final UUID characteristicUuid;
    private final Method method;
    private final byte[] values;
    private final long sleep;

    public DorneviaBleRequest(String deviceId, UUID serviceUuid, UUID characteristicUuid, Method method, byte[] values, long sleep) {
        this.deviceId = deviceId;
        this.serviceUuid = serviceUuid;
        this.characteristicUuid = characteristicUuid;
        this.method = method;
        // The array is stored and returned without a copy, so changing it after construction
        // changes what is written.
        this.values = values;
        this.sleep = sleep;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public UUID getServiceUuid() {
        return serviceUuid;
    }

    public UUID getCharacteristicUuid() {
        return characteristicUuid;
    }

    public Method getMethod() {
        return method;
    }

    public byte[] getValues() {
        return values;
    }

    public long getSleep() {
        return sleep;
    }

    @Override
    public String toString() {
        // Arrays.toString prints "null" for reads without values, and the simple class name shows
        // which subclass built the request.
        return getClass().getSimpleName() + "{" + deviceId + ", " + method + ", " + characteristicUuid + ", " + Arrays.toString(values) + "}";
    }
}
