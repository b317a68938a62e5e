/*
 * Callbacks a BLE device handler uses as it connects, discovers services, walks its characteristic
 * reads and meets failed or unsupported reads and writes.
 */
package com.dornevia.falcon.service.device;

import android.bluetooth.BluetoothGatt;

/**
 * Connection and GATT events of a BLE device handler.
 */
public interface DeviceListener {

    void connect();

    void disconnect();

    void onDeviceConnected(String deviceId);

    void onDeviceDisconnected(String deviceId);

    void onServiceDiscovered(BluetoothGatt gatt);

    void readNextCharacteristic();

    void onNotSuccessfulRead(String deviceId);

    void onNotSuccessfulWrite(String deviceId);

    void onNotSupportedCharacteristicRead(String deviceId);

    void onNotSupportedCharacteristicWrite(String deviceId);
}
