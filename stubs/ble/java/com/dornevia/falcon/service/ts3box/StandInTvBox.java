// Stand-in for a TV streaming box (not a model of a real one): it advertises its streaming id and firmware version to the app's Bluetooth LE scans under Robolectric.
package com.dornevia.falcon.service.ts3box;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import com.dornevia.falcon.service.lincoln.Crc32;
import com.dornevia.falcon.service.lincoln.Datagram;
import com.dornevia.falcon.service.lincoln.LincolnImpl;
import com.dornevia.falcon.service.lincoln.Slice;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * While switched on, the box advertises every second to each running scan: manufacturer data
 * [0, streaming id (4 bytes), 0, firmware version (3 bytes)], as the app's TS3ScanCallback reads it.
 * With its update button pressed it advertises [0, 0, 0, 0, 0, streaming id] instead, answers classic
 * discovery as "TV Play", accepts a GATT connection and runs the firmware-upgrade protocol on its own
 * flash (4 KiB, 1 KiB sectors, 256-byte pages, board "ts3-p2"); an accepted upgrade switches it to
 * the version given to updatesTo and back to the normal advertisement.
 */
public final class StandInTvBox {

    public static final String ADDRESS = "00:1B:2C:00:00:10";
    private final byte[] streamingId;
    private static final String SERVICE = "f531ad29-94e5-49c5-9743-21c2ceb861e0";
    private static final String[] WRITE_CHUNK = {"0edb7081-9226-407d-8d94-171d14ee0a13",
            "30d5c10f-fb42-42ef-a70f-023610d69741", "b429d40a-a161-4b9e-88e1-0d2fafe41d69"};
    private static final String[] NOTIFY = {"27bc80be-c405-45cc-a703-f32fbd9d8c9a",
            "21972a04-71eb-4cd0-b6b0-4ac7aa347747", "c31a1316-e5b1-4421-b503-68480a644a54"};
    private static final int SECTOR = 1024;
    private static final int PAGE = 256;
    private final Context context;
    private final BluetoothAdapter adapter;
    private byte[] version;
    private byte[] newVersion;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final byte[] flash = new byte[4 * SECTOR];
    private boolean updateMode;
    private int eraseStatus;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic response;
    private final byte[][] chunks = new byte[3][];
    private final List<Slice> parts = new ArrayList<>();

    public StandInTvBox(Context context, byte[] streamingId, byte[] version) {
        this.context = context;
        this.adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        this.streamingId = streamingId;
        this.version = version;
    }

    public void switchOn() {
        Arrays.fill(flash, (byte) 0xFF);
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName("TV Play");
        shadowOf(device).setGattConnectionInterceptor(this::onNewGattConnection);
        handler.postDelayed(this::advertise, 1000);
    }

    /** The firmware version the box runs after an accepted upgrade. */
    public StandInTvBox updatesTo(byte[] version) {
        newVersion = version;
        return this;
    }

    /** The status the box answers erase requests with (0 ok, 1 error). */
    public void answerEraseWith(int status) {
        eraseStatus = status;
    }

    public void pressUpdateButton() {
        updateMode = true;
    }

    public byte[] getVersion() {
        return version;
    }

    private void advertise() {
        byte[] data = new byte[9];
        if (updateMode) {
            System.arraycopy(streamingId, 0, data, 5, 4);
        } else {
            System.arraycopy(streamingId, 0, data, 1, 4);
            System.arraycopy(version, 0, data, 6, 3);
        }
        if (updateMode && adapter.isDiscovering()) {
            context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice(ADDRESS)));
        }
        byte[] record = new byte[data.length + 4];
        record[0] = (byte) (data.length + 3); // length, then type 0xFF: manufacturer data
        record[1] = (byte) 0xFF;
        record[2] = 0x0A; // company id
        System.arraycopy(data, 0, record, 4, data.length);
        ScanRecord scanRecord = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                ClassParameter.from(byte[].class, record));
        // RSSI is fixed at -50 dBm and the timestamp at 0 here, whereas Android reports a measured
        // signal strength and the time of reception.
        ScanResult result = new ScanResult(adapter.getRemoteDevice(ADDRESS), scanRecord, -50, 0L);
        // Every running scan gets each result, and no ScanFilter or ScanSettings is checked in
        // this stub, whereas Android passes a scan only the results its filters match.
        for (ScanCallback callback : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
            callback.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        handler.postDelayed(this::advertise, 1000);
    }

    private void onNewGattConnection(BluetoothGatt gatt) {
        this.gatt = gatt;
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        app = shadow.getGattCallback();
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(SERVICE),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (String uuid : WRITE_CHUNK) {
            service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(uuid),
                    BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        }
        for (String uuid : NOTIFY) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(uuid),
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            c.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(c);
            shadow.allowCharacteristicNotification(c);
        }
        response = service.getCharacteristic(UUID.fromString(NOTIFY[0]));
        shadow.addDiscoverableService(service);
        shadow.setGattCallback(new Radio());
        shadow.notifyConnection(ADDRESS);
    }

    /** A chunk written at its position; the first chunk comes last and completes the part. */
    private void onChunk(int position, byte[] chunk) {
        chunks[position] = chunk;
        if (position != 0) {
            return;
        }
        ArrayList<byte[]> part = new ArrayList<>();
        for (byte[] c : chunks) {
            if (c != null) {
                part.add(c);
            }
        }
        Arrays.fill(chunks, null);
        Slice slice = new Slice(part);
        parts.add(slice);
        if (slice.isLast()) {
            Datagram request = new Datagram(new ArrayList<>(parts));
            parts.clear();
            byte[] answer = answer(request.getDataId(), ByteBuffer.wrap(request.getDataArray()).order(ByteOrder.LITTLE_ENDIAN));
            for (Slice s : new LincolnImpl().generateDatagram(request.getDataId() + 1, answer).getSlices()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                for (byte[] c : s.getBleGatt()) {
                    out.write(c, 0, c.length);
                }
                byte[] value = out.toByteArray();
                handler.post(() -> {
                    response.setValue(value);
                    app.onCharacteristicChanged(gatt, response);
                });
            }
        }
    }

    private byte[] answer(int requestId, ByteBuffer in) {
        ByteBuffer out = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
        switch (requestId) {
            case 0: // version
                return version.clone();
            case 4: // board type
                return Arrays.copyOf("ts3-p2".getBytes(), 8);
            case 3592: // flash info
                out.putInt(flash.length).putInt(SECTOR).putShort((short) PAGE);
                break;
            case 3596: // sector info: CRC of the sector
                int sector = in.getShort() & 0xFFFF;
                out.putInt((int) Crc32.Companion.compute(Arrays.copyOfRange(flash, sector * SECTOR, (sector + 1) * SECTOR), 0xFFFFFFFFL));
                break;
            case 3600: // erase sector
                int erased = in.getShort() & 0xFFFF;
                if (eraseStatus == 0) {
                    Arrays.fill(flash, erased * SECTOR, (erased + 1) * SECTOR, (byte) 0xFF);
                }
                out.put((byte) eraseStatus);
                break;
            case 3604: // write page
                int at = (in.getShort() & 0xFFFF) * SECTOR + (in.getShort() & 0xFFFF) * PAGE;
                in.get(flash, at, in.remaining());
                out.put((byte) 0);
                break;
            case 3612: // upgrade: length, CRC of the image without its last 4 bytes
                int length = in.getInt();
                long crc = in.getInt() & 0xFFFFFFFFL;
                boolean ok = crc == Crc32.Companion.compute(Arrays.copyOf(flash, length - 4), 0xFFFFFFFFL);
                if (ok) {
                    version = newVersion;
                    updateMode = false;
                }
                out.put((byte) (ok ? 0 : 1));
                break;
            default: // enter / exit update mode
                out.put((byte) 0);
        }
        return Arrays.copyOf(out.array(), out.position());
    }

    /** Placed between the shadow GATT, which calls back at once, and the app's callback, which gets each event later. */
    private class Radio extends BluetoothGattCallback {

        /**
         * Every event reaches the app on the main looper in this stub, whereas Android delivers
         * BluetoothGattCallback events on a background thread unless connectGatt was given a
         * handler.
         */
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            handler.post(() -> app.onConnectionStateChange(g, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            handler.post(() -> app.onServicesDiscovered(g, status));
        }

        @Override
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status, byte[] value) {
            handler.post(() -> app.onDescriptorRead(g, descriptor, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            handler.post(() -> app.onDescriptorWrite(g, descriptor, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] chunk = characteristic.getValue().clone();
            handler.post(() -> app.onCharacteristicWrite(g, characteristic, status));
            onChunk(Arrays.asList(WRITE_CHUNK).indexOf(characteristic.getUuid().toString()), chunk);
        }
    }
}
