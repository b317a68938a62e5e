/*
 * Receives box events from the BLE handler it creates and turns them into calls on the current
 * EraseSectorResponse listener. Along the way it compares reported firmware versions with
 * AppInfo's bundled version. Only one listener is held: subscribing replaces it, and each
 * forwarding method drops the event while none is set. Scan requests go straight to the handler.
 */
package com.dornevia.falcon.service.ts3box;

import android.content.Context;

import com.dornevia.android.util.log.LogDispatcher;
import com.dornevia.falcon.service.ts3box.device.Ts3BoxBleDeviceHandlerImpl;
import com.dornevia.falcon.service.ts3box.device.Ts3BoxGattCallback;
import com.dornevia.falcon.service.ts3box.scanner.Ts3BoxScanType;
import com.dornevia.falcon.service.util.ByteConverter;

/**
 * The TV box service: owns the BLE handler, runs the scans and passes the box's events on to the
 * one subscribed listener.
 */
public class Ts3BoxDeviceService implements Ts3BoxDeviceHandler {
    private static final String TAG = Ts3BoxDeviceService.class.getSimpleName();

    private final Ts3BoxBleDeviceHandlerImpl bleHandler;
    private EraseSectorResponse listener;

    public Ts3BoxDeviceService(Context context) {
        // The handler gets this service as its event target, and the GATT callback built next
        // wraps the handler, so the handler has to exist first.
        bleHandler = new Ts3BoxBleDeviceHandlerImpl(context, this);
        bleHandler.setCallback(new Ts3BoxGattCallback(bleHandler));
    }

    public void subscribeForTs3BoxChanges(EraseSectorResponse listener) {
        this.listener = listener;
    }

    public void unsubscribeTs3BoxChanges() {
        this.listener = null;
    }

    public void scanForDevice(byte[] streamingId, Ts3BoxScanType scanType) {
        bleHandler.scanForDevice(streamingId, scanType);
    }

    public void stopScanning() {
        bleHandler.stopScanning();
    }

    @Override
    public void onSoftwareVersionRead(byte[] streamingId, byte[] version) {
        if (listener != null) {
            // Example: box version {1, 9, 9} against bundled {2, 0, 0} differs at the first byte,
            // and 1 < 2, so the check reports true. A box at {2, 0, 0} matches every byte and has
            // the same length, so the check reports false.
            listener.onUpdateCheck(ByteConverter.isUpdateNeeded(version, AppInfo.getFirmwareVersion()));
        }
    }

    /**
     * The box is ready: an old connection is dropped and a new one started.
     */
    @Override
    public void disconnect() {
        bleHandler.disconnect();
        bleHandler.connect();
    }

    @Override
    public void onResponseRead(byte[] version) {
        if (listener != null) {
            // Success needs an exact byte match, so a box reporting any version other than the
            // bundled one is reported as false.
            listener.onDeviceInstallComplete(ByteConverter.isEqual(version, AppInfo.getFirmwareVersion()));
        }
    }

    @Override
    public void connect2() {
        LogDispatcher.debug(TAG, "connect2() | connected, firmware upgrade started");
    }

    @Override
    public void onDeviceDisconnected(String deviceId) {
        if (listener != null) {
            listener.onDeviceDisconnect();
        }
    }

    @Override
    public void onFirmwareUpToDate() {
        if (listener != null) {
            listener.onUpdateCheck(false);
        }
    }

    @Override
    public void onFirmwareUpdateError(UpdateErrorType error) {
        if (listener != null) {
            listener.onUpdateError(error);
        }
    }

    @Override
    public void onFirmwareUpdateProgress(float percentage) {
        if (listener != null) {
            listener.onUpdateProgressChange(percentage);
        }
    }

    @Override
    public void onFirmwareUpdateCompleted() {
        if (listener != null) {
            listener.onUpdateSuccessful();
        }
    }
}
