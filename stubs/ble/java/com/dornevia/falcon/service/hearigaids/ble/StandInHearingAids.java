// Stand-in for a phone with Bluetooth LE and a bonded pair of hearing aids (not a model of real ones): lets HaGattController run under Robolectric.
package com.dornevia.falcon.service.hearigaids.ble;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Call install before the hearing-aid service connects (outside demo mode): the phone then has
 * Bluetooth LE and the given devices bonded, and each answers the GATT the app opens to it.
 * (Robolectric's build fingerprint is no emulator's, so DeviceUtils.isDebugBuild is false.)
 */
public final class StandInHearingAids {

    public static final String LEFT_ADDRESS = "00:1B:2C:00:00:01";
    public static final String RIGHT_ADDRESS = "00:1B:2C:00:00:02";

    private StandInHearingAids() {
    }

    /** A left and a right hearing aid. */
    public static StandInAid[] installPair(Context context) {
        StandInAid[] pair = {new StandInAid(LEFT_ADDRESS, false, true), new StandInAid(RIGHT_ADDRESS, true, true)};
        install(context, pair);
        return pair;
    }

    public static void install(Context context, StandInAid... devices) {
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        Set<BluetoothDevice> bonded = new LinkedHashSet<>();
        for (StandInAid aid : devices) {
            BluetoothDevice device = adapter.getRemoteDevice(aid.getAddress());
            shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
            shadowOf(device).setGattConnectionInterceptor(aid::onNewGattConnection);
            bonded.add(device);
        }
        shadowOf(adapter).setBondedDevices(bonded);
    }
}
