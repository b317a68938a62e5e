/*
 * Interprets replies on the log-dump characteristic. Each check reads the live bytes of the
 * wrapped GATT characteristic rather than the copy in value, and reports false when there are
 * fewer than two bytes. getDumpLength also requires a status-A reply of exactly four bytes.
 */
package com.dornevia.falcon.service.hearigaids.characteristics;

import android.bluetooth.BluetoothGattCharacteristic;

import com.dornevia.android.util.log.LogDispatcher;

public class LogDumpCharacteristic extends Characteristic {

    public static final CharacteristicType CHARACTERISTIC_TYPE = CharacteristicType.LOGDUMP_CHARACTERISTIC;
    public static final byte[] DEFAULT_VALUE = {0x00, 0x00, 0x00};

    private static final String TAG = LogDumpCharacteristic.class.getSimpleName();

    public LogDumpCharacteristic(BluetoothGattCharacteristic characteristic) {
        super(characteristic);
    }

    public boolean isStatusA() {
        boolean isStatusA = false;
        byte[] value = characteristic.getValue();
        if (value != null && value.length >= 2) {
            // A signed byte plus 256 equals 255 only when the byte is -1, that is 0xFF. A second
            // byte of 0xF9 (-7 + 256 = 249) or 0xFF counts as status A.
            isStatusA = ((value[0] + 256) == 255) && (((value[1] + 256) == 255) || ((value[1] + 256) == 249));
        }

        return isStatusA;
    }

    public boolean isStatusB() {
        boolean isStatusB = false;
        byte[] value = characteristic.getValue();
        if (value != null && value.length >= 2) {
            // Status B accepts 0xFF or 0xF7 as the second byte, so a reply of FF FF satisfies both
            // A and B.
            isStatusB = ((value[0] + 256) == 255) && (((value[1] + 256) == 255) || ((value[1] + 256) == 247));
        }
        return isStatusB;
    }

    public boolean isWriteCompleted() {
        boolean writeCompleted = false;
        byte[] value = characteristic.getValue();
        if (value != null && value.length >= 2) {
            // A reply of FF F5 gives v0 = 255 and v1 = 245 and counts as complete.
            int v0 = value[0] + 256;
            int v1 = value[1] + 256;
            LogDispatcher.debug(TAG, "getWriteCompleted() | v0 = " + v0 + "; v1 = " + v1 +
                    "getWriteCompleted() = " + (v0 == 0xFF && v1 == 0xF5));
            if (v0 == 0xFF && v1 == 0xF5) {
                writeCompleted = true;
            }
        }
        return writeCompleted;
    }

    public int getDumpLength() {

        if(isStatusA() && characteristic.getValue().length == 4) {
            // Bytes 2 and 3 are read unsigned. For example, FF FF 02 10 gives 1024 * 2 + 16 * 4 =
            // 2112.
            int fineAddress = characteristic.getValue()[2] < 0 ? 256 : 0;
            fineAddress += characteristic.getValue()[2];

            int numberOfCoarseBytes = characteristic.getValue()[3] < 0 ? 256 : 0;
            numberOfCoarseBytes += characteristic.getValue()[3];

            return 1024 * fineAddress + numberOfCoarseBytes * 4;
        }

        return 0;
    }

}
