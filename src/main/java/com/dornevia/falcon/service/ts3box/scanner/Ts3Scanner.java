/*
 * Runs one Bluetooth LE scan at a time for a TS3 box, configuring its single TS3ScanCallback with
 * the target id and scan type before starting the system scanner. The isScanning flag rejects
 * overlapping starts and makes repeated stops harmless. Firmware-version scans are limited by a
 * timer on a main-looper Handler. Other scan types run until stop() is called.
 */
package com.dornevia.falcon.service.ts3box.scanner;

import android.bluetooth.le.BluetoothLeScanner;
import android.os.Handler;
import android.os.Looper;

import com.dornevia.android.util.log.LogDispatcher;

import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Reflection;

import org.jetbrains.annotations.NotNull;

public class Ts3Scanner {

    /**
     * May be null; start and stop then only update the flag and timer.
     */
    private         BluetoothLeScanner         bleScanner;
    private         boolean                    isScanning;
    private final   TS3ScanCallback            scanCallback;
    private final   Handler                    handler;
    /**
     * Removed in stop(), so a manual stop cancels a pending timeout.
     */
    private final   Runnable                   stopScanRunnable;


    public Ts3Scanner(BluetoothLeScanner bleScanner, final Ts3ScanListeners ts3ScanListener) {
        super();
        this.bleScanner        = bleScanner;
        this.scanCallback      = new TS3ScanCallback(ts3ScanListener);
        // Main looper, so the timeout and the actual stop run on the UI thread.
        this.handler           = new Handler(Looper.getMainLooper());
        this.stopScanRunnable  = new Runnable() {
            @Override
            public final void run() {
                // The value printed is in milliseconds, 10000.
                LogDispatcher.debug(logTag,"stopScan() after " + Ts3Scanner.timerDurationSec + " sec");
                Ts3Scanner.this.stop();
            }
        };
    }

    public final void startScan(@NotNull byte[] streamingIdToBeFind, @NotNull Ts3BoxScanType scanType) {

        // A second call while scanning is ignored, including its new id and type; the earlier
        // settings stay in effect.
        if (this.isScanning) {
            LogDispatcher.debug(logTag, "startScan() | isScanning is true");
            return;
        }

        this.isScanning = true;
        this.scanCallback.setStreamingId(streamingIdToBeFind);
        // Clears the previous match so the shared callback accepts results again.
        this.scanCallback.setScanResultFound(false);
        this.scanCallback.setScanType(scanType);

        if (this.bleScanner != null) {
            this.bleScanner.startScan(this.scanCallback);
        }

        if (scanType == Ts3BoxScanType.FW_VERSION) {
            // Only firmware-version scans are timed, ending after 10000 ms.
            this.handler.postDelayed(this.stopScanRunnable, Ts3Scanner.timerDurationSec);
        }

    }

    public final void stop() {

        if (this.isScanning) {

            this.isScanning = false;

            // Stop on the handler's thread; stop directly if posting fails.
            if (Looper.myLooper() == this.handler.getLooper()) {
                // Already on the handler's looper, so it stops at once.
                this.stopScan();
            } else if (!this.handler.postAtFrontOfQueue(new Runnable() {
                @Override
                public final void run() {
                    Ts3Scanner.this.stopScan();
                }
            })) {
                // postAtFrontOfQueue returns false when the looper is exiting, so the scan is
                // stopped on the current thread instead.
                this.stopScan();
            }
        }

        // Runs even when not scanning, so a stray timeout is always cancelled.
        this.handler.removeCallbacks(stopScanRunnable);

    }

    private void stopScan() {

        if (this.bleScanner != null) {
            this.bleScanner.stopScan(this.scanCallback);
        }

        if (this.bleScanner != null) {
            // Delivers batched results to the callback, which only logs them.
            this.bleScanner.flushPendingScanResults(this.scanCallback);
        }

    }


    public static final Companion Companion  = new Companion(null);
    /**
     * Uses the Companion class's simple name, so the tag is "Companion".
     */
    private static final String    logTag    = Reflection.getOrCreateKotlinClass(Companion.getClass()).getSimpleName();
    /**
     * Holds milliseconds, the unit postDelayed expects.
     */
    private static final long      timerDurationSec  = TimeUnit.SECONDS.toMillis(10L);

    public static final class Companion {

        private Companion() { }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

    }

}
