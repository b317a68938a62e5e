package com.dornevia.falcon.service.ts3box.scanner;

import android.bluetooth.BluetoothDevice;

/**
 * Results of the TV box scans and of the classic discovery.
 */
public interface Ts3ScanListeners {

    void onSoftwareVersionRead(byte[] streamingId, byte[] value);

    void onTs3DeviceConnectible();

    void onTs3DeviceInstallComplete(byte[] streamingId, byte[] value);

    void onTs3DeviceDiscovered(String name, BluetoothDevice device);

    void onTs3DeviceNotFound();
}
