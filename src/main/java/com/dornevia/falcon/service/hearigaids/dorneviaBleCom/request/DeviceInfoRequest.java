/*
 * Read requests for the Device Information service. The private constructor fixes the service,
 * method READ, no value bytes and a zero sleep. The static factories therefore only pick the
 * characteristic: PnP ID, model name, software revision or manufacturer name.
 */
package com.dornevia.falcon.service.hearigaids.dorneviaBleCom.request;

import com.dornevia.falcon.service.hearigaids.characteristics.CharacteristicType;

/**
 * Reads of the Device Information service characteristics.
 */
public class DeviceInfoRequest extends DorneviaBleRequest {

    private DeviceInfoRequest(String deviceId, CharacteristicType characteristic) {
        // A zero sleep means the queue does not wait after these reads before its next poll.
        super(deviceId, CharacteristicType.DEVICE_INFORMATION_SERVICE.getUuid(), characteristic.getUuid(), Method.READ, null, 0);
    }

    public static DeviceInfoRequest pnpId(String deviceId) {
        return new DeviceInfoRequest(deviceId, CharacteristicType.PNPID_CHARACTERISTIC);
    }

    public static DeviceInfoRequest modelName(String deviceId) {
        return new DeviceInfoRequest(deviceId, CharacteristicType.HA_MODEL_NAME_CHARACTERISTIC);
    }

    public static DeviceInfoRequest softwareRevision(String deviceId) {
        return new DeviceInfoRequest(deviceId, CharacteristicType.SOFTWARE_REVISION_CHARACTERISTIC);
    }

    public static DeviceInfoRequest manufacturerName(String deviceId) {
        return new DeviceInfoRequest(deviceId, CharacteristicType.MANUFACTURER_NAME_STRING_CHARACTERISTIC);
    }
}
