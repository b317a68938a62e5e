/*
 * Turns a characteristic type into a ReadOperation that parses one GATT characteristic and reports
 * it for one device. The caller passes every collaborator any read might need. Each branch hands
 * on only the subset its read class takes, so one call site serves all types. Callers then run the
 * result with execute().
 */
package com.dornevia.falcon.service.hearigaids.device.blelisteners;

import android.bluetooth.BluetoothGattCharacteristic;

import com.dornevia.falcon.service.hearigaids.HearingAidsListener;
import com.dornevia.falcon.service.hearigaids.model.DeviceProgram;
import com.dornevia.falcon.service.hearigaids.ble.StatusListener;
import com.dornevia.falcon.service.hearigaids.device.blelisteners.reads.HaConfigRead;
import com.dornevia.falcon.service.hearigaids.device.blelisteners.reads.HaModelNameRead;
import com.dornevia.falcon.service.hearigaids.device.blelisteners.reads.LogDumpRead;
import com.dornevia.falcon.service.hearigaids.device.blelisteners.reads.ManufacturerNameRead;
import com.dornevia.falcon.service.hearigaids.device.blelisteners.reads.PnpIdRead;
import com.dornevia.falcon.service.hearigaids.device.blelisteners.reads.ProgVolRead;
import com.dornevia.falcon.service.hearigaids.device.blelisteners.reads.ProgramConfigRead;
import com.dornevia.falcon.service.hearigaids.device.blelisteners.reads.SoftwareRevisionRead;
import com.dornevia.falcon.service.hearigaids.firmware.UpdateListener;
import com.dornevia.falcon.service.hearigaids.characteristics.CharacteristicType;

import java.util.List;

public class CharacteristicReadFactory{

    /**
     * Arguments the chosen type does not use are ignored. readListener goes only to the software
     * revision, PnP ID, manufacturer name and model name reads. handlerListener goes only to the
     * config and program reads, the program list only to the program config read, and logListener
     * only to the log dump read.
     */
    public static ReadOperation createRead(CharacteristicType characteristicType, BluetoothGattCharacteristic characteristic, HearingAidsListener listener, String deviceId, CharacteristicReadListener readListener, StatusListener handlerListener, List<DeviceProgram> listAvailablePrograms,
            UpdateListener logListener) {

        // A null characteristicType throws NullPointerException here, because switching on an enum
        // dereferences it.
        switch (characteristicType) {
            case SOFTWARE_REVISION_CHARACTERISTIC:
                return new SoftwareRevisionRead(characteristic, listener, deviceId, readListener);

            case PNPID_CHARACTERISTIC:
                return new PnpIdRead(characteristic, listener, deviceId, readListener);

            case HA_CONFIG_CHARACTERISTIC:
                return new HaConfigRead(characteristic, listener, deviceId, handlerListener);

            case PROGVOL_CHARACTERISTIC:
                return new ProgVolRead(characteristic, listener, deviceId);

            case PROGRAM_CONFIGURATION_CHARACTERISTIC:
                return new ProgramConfigRead(characteristic, listener, deviceId, handlerListener, listAvailablePrograms);

            case MANUFACTURER_NAME_STRING_CHARACTERISTIC:
                return new ManufacturerNameRead(characteristic, listener, deviceId, readListener);

            case LOGDUMP_CHARACTERISTIC:
                return new LogDumpRead(characteristic, listener, deviceId, logListener);

            case HA_MODEL_NAME_CHARACTERISTIC:
                return new HaModelNameRead(characteristic, listener, deviceId,readListener);

        }
        // Any type without a case reaches this null, so the result needs a null check before
        // execute() is called.
        return null;
    }


}
