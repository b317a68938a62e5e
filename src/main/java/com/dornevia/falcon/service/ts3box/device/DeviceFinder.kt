/*
 * Listens for Bluetooth discovery broadcasts and hands each found device whose name contains "tv
 * play", in any letter case, to the scan listener along with its name.
 */
package com.dornevia.falcon.service.ts3box.device

import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import com.dornevia.android.util.log.LogDispatcher
import com.dornevia.falcon.service.ts3box.scanner.Ts3ScanListeners
import java.util.Locale

class DeviceFinder(private val callback: Ts3ScanListeners) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        val action: String? = intent?.action
        if (BluetoothDevice.ACTION_FOUND == action) {
            val device = intent?.getParcelableExtra<Parcelable>(BluetoothDevice.EXTRA_DEVICE) as BluetoothDevice
            // Devices that report no name are skipped, even when they would otherwise match.
            val deviceName: String? = device.name

            deviceName?.let {
                LogDispatcher.debug(TAG, "Device Found | device name: $deviceName")
                // This is a substring match on the lowercased name, so "Living Room TV Play 2"
                // matches.
                if (it.lowercase(Locale.getDefault()).contains("tv play")) {
                    callback.onTs3DeviceDiscovered(it, device)
                }
            }
        }
    }

    companion object {
        private val TAG = DeviceFinder::class.java.simpleName
    }
}
