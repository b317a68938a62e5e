/*
 * Translates Android GATT callbacks into calls on a Ts3BoxBleDeviceHandler, tagging them with the
 * device id set beforehand. A read advances to the next characteristic whatever its status, after
 * reporting a refusal or failure. A write advances only on success, so a failed write ends the
 * upgrade chain once its error is reported. Notifications from the box are passed on as raw bytes.
 */
package com.dornevia.falcon.service.ts3box.device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;

/**
 * Passes the GATT events of the connected TV box on to the handler, which runs one GATT
 * operation at a time: each finished read or write starts the next one.
 */
public class Ts3BoxGattCallback extends BluetoothGattCallback {
    private final Ts3BoxBleDeviceHandler handler;
    /**
     * Null until setDeviceId is called; events that arrive before then reach the handler with a
     * null id.
     */
    private String deviceId;

    public Ts3BoxGattCallback(Ts3BoxBleDeviceHandler handler) {
        this.handler = handler;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // The status argument is not checked, and intermediate states such as connecting are
        // ignored.
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            handler.onDeviceConnected(deviceId);
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            handler.onDeviceDisconnected(deviceId);
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // A failed discovery is dropped without any call to the handler.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            handler.onServiceDiscovered(gatt);
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (status == BluetoothGatt.GATT_READ_NOT_PERMITTED) {
            handler.onNotSupportedCharacteristicRead(deviceId);
        } else if (status != BluetoothGatt.GATT_SUCCESS) {
            handler.onNotSuccessfulRead(deviceId);
        }
        handler.readNextCharacteristic();
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        // The status is not checked, so the next descriptor read starts even after a failed one.
        handler.readNextDescriptor();
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (status == BluetoothGatt.GATT_WRITE_NOT_PERMITTED) {
            handler.onNotSupportedCharacteristicWrite(deviceId);
        } else if (status != BluetoothGatt.GATT_SUCCESS) {
            handler.onNotSuccessfulWrite(deviceId);
        } else {
            handler.writeNextUpgradeItem();
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        handler.onResponseRead(characteristic.getValue());
    }
}
