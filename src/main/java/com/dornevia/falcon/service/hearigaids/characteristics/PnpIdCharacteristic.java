/*
 * Builds a HearingAidDevice from the PnP ID value and a device name supplied by the caller. The
 * value must hold at least six bytes, because bytes 3 to 5 are read.
 */
package com.dornevia.falcon.service.hearigaids.characteristics;

import android.bluetooth.BluetoothGattCharacteristic;

import com.dornevia.falcon.service.hearigaids.config.side.BinauralMode;
import com.dornevia.falcon.service.hearigaids.config.side.Side;
import com.dornevia.falcon.service.hearigaids.model.HearingAidDevice;

public class PnpIdCharacteristic extends Characteristic {

    public static final CharacteristicType CHARACTERISTIC_TYPE = CharacteristicType.PNPID_CHARACTERISTIC;

    private String deviceName;

    public PnpIdCharacteristic(String deviceName, BluetoothGattCharacteristic characteristic) {
        super(characteristic);

        this.deviceName = deviceName;
    }

    public HearingAidDevice getDeviceInfo() {
        HearingAidDevice device = new HearingAidDevice(deviceName);

        byte infoByte = getValue()[3];
        // Bit 0x80 of byte 3 selects RIGHT and bit 0x40 selects BINAURAL. For example, 0xC0 gives
        // a binaural right device and 0x00 a monaural left one.
        Side side = hasFlag(infoByte, (byte)0x80) ? Side.RIGHT : Side.LEFT;
        device.setSide(side);

        BinauralMode binauralMode = hasFlag(infoByte, (byte)0x40) ? BinauralMode.BINAURAL : BinauralMode.MONAURAL;
        device.setFittingMode(binauralMode);

        device.setModelCode(getValue()[4]);
        device.setPrivateLabel(getValue()[5]);

        return device;
    }

    private boolean hasFlag(byte flags, byte flag) {
        // Both operands sign-extend alike, so the test is true exactly when every bit of flag is
        // set, including 0x80.
        return (flags & flag) == flag;
    }

}
