/*
 * Watches Bluetooth LE scan results for a device whose first manufacturer-specific advertisement
 * block matches the streaming id being searched for, and reports the first match to the listener.
 * onScanResult extracts that byte block and picks a discover method by scan type. Each discover
 * method wraps its listener call in a local Function0 and passes it, with the byte range to
 * compare, to checkForDeviceSameId. The streaming id and scan type must be set before scanning
 * starts. After the first match, every later result is ignored until setScanResultFound(false) is
 * called. A scan failure is reported as the device not being found.
 */
package com.dornevia.falcon.service.ts3box.scanner;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.util.SparseArray;

import com.dornevia.android.util.log.LogDispatcher;
import com.dornevia.falcon.service.util.ByteConverter;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import kotlin.ranges.IntRange;

public final class TS3ScanCallback extends ScanCallback {

    private static final String                    logTag                         = Reflection.getOrCreateKotlinClass(TS3ScanCallback.class).getSimpleName();
    /**
     * Inclusive indices 1 through 4, so four advertisement bytes are compared in install and
     * firmware-version scans.
     */
    private static final IntRange                  installStreamingIdRange        = new IntRange(1, 4);
    /**
     * Inclusive indices 5 through 8, the four bytes compared in connectible scans.
     */
    private static final IntRange                  connectibleStreamingIdRange    = new IntRange(5, 8);
    /**
     * Inclusive indices 6 through 8: three bytes copied out of a matching advertisement and passed
     * to the listener in install and version reports.
     */
    private static final IntRange                  streamingIdRange               = new IntRange(6, 8);
    private final        Ts3ScanListeners   callback;
    /**
     * Public and mutable; this is both the value compared against advertisements and the first
     * argument echoed back to the listener.
     */
    public               byte[]                    streamingId;
    /**
     * Once true, onScanResult drops every result until the owner resets it.
     */
    private              boolean                   scanResultFound;
    private              Ts3BoxScanType            scanType;

    public TS3ScanCallback(Ts3ScanListeners callback) {
        super();
        this.callback = callback;
        // Firmware-version matching is used unless setScanType is called before the scan.
        this.scanType = Ts3BoxScanType.FW_VERSION;
    }

    public final Ts3ScanListeners getCallback() {
        return this.callback;
    }

    public final void setStreamingId(byte[] streamingId) {
        this.streamingId = streamingId;
    }

    public final byte[] getStreamingId() {
        return this.streamingId;
    }

    public final void setScanResultFound(boolean scanResultFound) {
        this.scanResultFound = scanResultFound;
    }

    public final void setScanType(Ts3BoxScanType scanType) {
        this.scanType = scanType;
    }


    @Override
    public void onBatchScanResults(List<ScanResult> results) {
        // Batched results are only logged, so a match can only be found through onScanResult.
        super.onBatchScanResults(results);
        LogDispatcher.debug(logTag, "onBatchScanResults");
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        super.onScanResult(callbackType, result);

        // Skips all work once a match has been reported.
        if (!this.scanResultFound && result != null) {

            ScanRecord scanRecord          = result.getScanRecord();

            if (scanRecord != null) {

                SparseArray   manufatSpecArray = scanRecord.getManufacturerSpecificData();

                if (manufatSpecArray != null && manufatSpecArray.size() > 0) {

                    // Only the entry at index 0 is examined, so data under any other company id in
                    // the same advertisement is never compared.
                    byte[]          advertData     = (byte[]) manufatSpecArray.valueAt(0);
                    BluetoothDevice device         = result.getDevice();

                    if (device != null) {

                        switch (this.scanType) {

                            case FW_VERSION:
                                this.discoverFwVersion(advertData, device);
                                break;

                            case CONNECTIBLE_DEVICE:
                                this.discoverConnectibleDevice(advertData, device);
                                break;

                            case INSTALL_STATUS:
                                this.discoverDeviceAfterInstall(advertData, device);
                                break;
                        }

                    }

                }

            }

        }

    }


    // Reports only the first advertisement whose bytes in the range match the streaming id.
    private void checkForDeviceSameId(final byte[] advertData, IntRange range, Function0<Unit> onResultFound) {

        // The flag is set before the listener runs, so any result delivered during or after the
        // notification is dropped.
        if (ByteConverter.contentEqualsAtRange(advertData, range, this.streamingId)) {

            this.scanResultFound = true;
            onResultFound.invoke();

        }

    }

    private void discoverDeviceAfterInstall(final byte[] advertData, final BluetoothDevice device) {

        // Local closure capturing device and advertData so the match check can fire the
        // notification without knowing the scan type.
        class InstallComplete extends Lambda<Unit> implements Function0<Unit> {

            InstallComplete() {
                super(0);
            }

            public final void notifyInstallComplete() {
                LogDispatcher.debug(logTag, "Install complete | Device name: " + device.getName() + " - " + device.getAddress());
                // Slicing indices 6 to 8 needs an advertisement of at least nine bytes; with bytes
                // [..., 0x0A, 0x0B, 0x0C] at those indices, the listener receives {0x0A, 0x0B,
                // 0x0C}.
                callback.onTs3DeviceInstallComplete(streamingId, ArraysKt.sliceArray(advertData, streamingIdRange));
            }

            @Override
            public Unit invoke() {
                notifyInstallComplete();
                return Unit.INSTANCE;
            }

        }

        this.checkForDeviceSameId(advertData, installStreamingIdRange, new InstallComplete());

    }

    private void discoverFwVersion(final byte[] advertData, final BluetoothDevice device) {

        class VersionRead extends Lambda<Unit> implements Function0<Unit> {

            VersionRead() {
                super(0);
            }

            public final void notifyVersionRead() {
                LogDispatcher.debug(logTag, "Version Read | Device name: " + device.getName() + " - " + device.getAddress());
                // Same three-byte slice as the install report, taken from indices 6 to 8.
                callback.onSoftwareVersionRead(streamingId, ArraysKt.sliceArray(advertData, streamingIdRange));
            }

            @Override
            public Unit invoke() {
                notifyVersionRead();
                return Unit.INSTANCE;
            }

        }

        // Uses the same bytes 1 to 4 as the install check, so the two scan types differ only in
        // which listener method is called.
        this.checkForDeviceSameId(advertData, installStreamingIdRange, new VersionRead());

    }

    private void discoverConnectibleDevice(final byte[] advertData, final BluetoothDevice device) {

        class DeviceReady extends Lambda<Unit> implements Function0<Unit> {

            DeviceReady() {
                super(0);
            }

            public final void notifyReadyToConnect() {
                LogDispatcher.debug(logTag, "Device is ready to Connect!! | Name: " + device.getName() + " - " + device.getAddress());
                // No bytes are forwarded here; the listener only learns that a matching device is
                // advertising.
                callback.onTs3DeviceConnectible();
            }

            @Override
            public Unit invoke() {
                notifyReadyToConnect();
                return Unit.INSTANCE;
            }

        }

        // Compares bytes 5 to 8 rather than 1 to 4.
        this.checkForDeviceSameId(advertData, connectibleStreamingIdRange, new DeviceReady());

    }

    @Override
    public void onScanFailed(int errorCode) {
        super.onScanFailed(errorCode);
        // The listener is told no device was found whatever the error code; the code appears only
        // in the log.
        this.callback.onTs3DeviceNotFound();
        LogDispatcher.debug(logTag, "onScanFailed | errorCode: " + errorCode);
    }


    /**
     * Holds no state or members beyond its constructors.
     */
    public static final Companion Companion = new Companion(null);

    public static final class Companion {

        private Companion() { }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

    }

}
