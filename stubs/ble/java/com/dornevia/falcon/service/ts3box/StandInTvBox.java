// Stand-in for a TV streaming box (not a model of a real one): it advertises its streaming id and firmware version to the app's Bluetooth LE scans under Robolectric.
package com.dornevia.falcon.service.ts3box;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * While switched on, the box advertises every second to each running scan: manufacturer data
 * [0, streaming id (4 bytes), 0, firmware version (3 bytes)], as the app's TS3ScanCallback reads it.
 */
public final class StandInTvBox {

    public static final String ADDRESS = "00:1B:2C:00:00:10";
    private final BluetoothAdapter adapter;
    private final byte[] streamingId;
    private final byte[] version;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public StandInTvBox(Context context, byte[] streamingId, byte[] version) {
        this.adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        this.streamingId = streamingId;
        this.version = version;
    }

    public void switchOn() {
        handler.postDelayed(this::advertise, 1000);
    }

    private void advertise() {
        byte[] data = new byte[9];
        System.arraycopy(streamingId, 0, data, 1, 4);
        System.arraycopy(version, 0, data, 6, 3);
        byte[] record = new byte[data.length + 4];
        record[0] = (byte) (data.length + 3); // length, then type 0xFF: manufacturer data
        record[1] = (byte) 0xFF;
        record[2] = 0x0A; // company id
        System.arraycopy(data, 0, record, 4, data.length);
        ScanRecord scanRecord = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                ClassParameter.from(byte[].class, record));
        ScanResult result = new ScanResult(adapter.getRemoteDevice(ADDRESS), scanRecord, -50, 0L);
        for (ScanCallback callback : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
            callback.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        handler.postDelayed(this::advertise, 1000);
    }
}
