/*
 * Shared base for characteristic reads. It keeps the listener and device id that every subclass
 * reports to, and formats a read value as unsigned hex for verbose logging.
 */
package com.dornevia.falcon.service.hearigaids.device.blelisteners.reads;

import com.dornevia.android.util.log.LogDispatcher;
import com.dornevia.falcon.service.hearigaids.HearingAidsListener;
import com.dornevia.falcon.service.hearigaids.characteristics.Characteristic;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseCharacteristicRead {

    private final HearingAidsListener listener;
    private final String deviceId;
    private static final String LOG_TAG = BaseCharacteristicRead.class.getSimpleName();


    public BaseCharacteristicRead(HearingAidsListener listener, String deviceId) {
        this.listener = listener;
        this.deviceId = deviceId;
    }

    public final HearingAidsListener getListener() {
        return listener;
    }

    public final String getDeviceId() {
        return deviceId;
    }

    /**
     * Takes the device id as an argument rather than using the stored one; the subclasses pass
     * getDeviceId().
     */
    public final void logOnCharacteristicRead(final String deviceId, final Characteristic characteristic) {
        LogDispatcher.verbose(LOG_TAG, "onCharacteristicRead() | " + logCharacteristicString(deviceId, characteristic));
    }

    /**
     * Builds the log text from the characteristic's raw bytes. Each byte is masked with 0xff so
     * negative bytes print unsigned, and there is no zero padding. For example, bytes {-16, 5}
     * give "deviceId = X  [f0, 5]", and a null value prints as "null".
     */
    public final String logCharacteristicString(final String deviceId, final Characteristic characteristic) {
        byte[] value = characteristic.getValue();
        // Each byte as an unsigned hex string
        List<String> hexValues = null;
        if (value != null) {
            hexValues = new ArrayList<>(value.length);
            for (byte b : value) {
                hexValues.add(Integer.toString(b & 0xff, 16));
            }
        }
        return "deviceId = " + deviceId + "  " + hexValues;
    }
}
