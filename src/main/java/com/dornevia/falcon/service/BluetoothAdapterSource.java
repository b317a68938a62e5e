package com.dornevia.falcon.service;

/**
 * Listener of the Bluetooth adapter: told when the adapter is ready, and of each adapter state
 * change (a BluetoothAdapter.STATE_* value).
 */
public interface BluetoothAdapterSource {

    void onConnectionUpdate();

    void onConnectionUpdate(int state);
}
