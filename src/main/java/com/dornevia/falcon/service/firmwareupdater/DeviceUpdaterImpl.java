/*
 * Drives the firmware update of one hearing aid through an UpdaterService. updateAsRequired asks
 * the shared check whether the aid needs a device update and, if so, calls updateFirmware.
 * updateFirmware stores the current phase for the aid's side as the target revision and passes it
 * to the service. registerRfUpdateReceiver attaches a receiver that calls back into this updater,
 * so the stored receiver must exist before unregisterRfUpdateReceiver uses it.
 */
package com.dornevia.falcon.service.firmwareupdater;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.dornevia.android.util.log.LogDispatcher;
import com.dornevia.falcon.service.hearigaids.FirmwarePhaseManager;
import com.dornevia.falcon.service.hearigaids.UpdaterService;
import com.dornevia.falcon.service.hearigaids.config.side.Side;
import com.dornevia.falcon.service.hearigaids.model.FirmwareVersion;
import com.dornevia.falcon.service.hearigaids.model.HearingAidDevice;

public final class DeviceUpdaterImpl implements DeviceUpdater {
    private static final String LOG_TAG;
    public static final DeviceUpdaterImpl.Companion Companion;
    private final UpdaterService mService;
    private final HearingAidDevice haDevice;
    /**
     * Target revision of the latest updateFirmware call; it may be null when no current phase
     * exists for the side.
     */
    private FirmwareVersion updatingToRevision;
    private RfUpdateReceiver rfUpdateReceiver;

    @Override
    public HearingAidDevice getHaDevice() {
        return this.haDevice;
    }

    public FirmwareVersion getUpdatingToRevision() {
        return this.updatingToRevision;
    }

    public void setUpdatingToRevision(FirmwareVersion revision) {
        this.updatingToRevision = revision;
    }

    @Override
    public void updateFirmware() {
        // The revision is stored before the null check, so a null phase overwrites any earlier
        // target while no update is started.
        this.setUpdatingToRevision(FirmwarePhaseManager.getCurrentPhase(this.getHaDevice().getSide()));
        LogDispatcher.verbose(LOG_TAG, "updateFirmware() | side = " + this.getHaDevice().getSide() + " | rev = " + this.getUpdatingToRevision());
        FirmwareVersion revision = this.getUpdatingToRevision();
        if (revision != null) {
            UpdaterService service = this.mService;
            Side side = this.getHaDevice().getSide();
            // Fails fast on a null side before the service is called.
            Intrinsics.checkExpressionValueIsNotNull(side, "haDevice.side");
            service.updateHearingAid(side, revision);
        }
    }

    @Override
    public void updateAsRequired() {
        // An aid whose firmware needs no update is left as it is.
        if (DeviceUpdater.companion.isDeviceUpdateRequired(this.getHaDevice())) {
            this.updateFirmware();
        }
    }

    @Override
    public void registerRfUpdateReceiver(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        // Each registration replaces the stored receiver, so only the latest one can later be
        // unregistered.
        this.rfUpdateReceiver = new RfUpdateReceiver((DeviceUpdater)this);
        IntentFilter filter = new IntentFilter();
        String rfUpdateAction = "ActionRfUpdateNotification";
        filter.addAction(rfUpdateAction);
        String fwUpdateAction = "ActionFwUpdateNotification";
        filter.addAction(fwUpdateAction);
        // From Android 13 the flag keeps other apps from delivering broadcasts to this receiver;
        // earlier versions use the call without a flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver((BroadcastReceiver)this.rfUpdateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver((BroadcastReceiver)this.rfUpdateReceiver, filter);
        }
    }

    @Override
    public void unregisterRfUpdateReceiver(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        context.unregisterReceiver((BroadcastReceiver)this.rfUpdateReceiver);
    }

    public DeviceUpdaterImpl(UpdaterService mService, HearingAidDevice haDevice) {
        // Both arguments are required; a null fails here instead of at the first update.
        Intrinsics.checkParameterIsNotNull(mService, "mService");
        Intrinsics.checkParameterIsNotNull(haDevice, "haDevice");
        this.mService = mService;
        this.haDevice = haDevice;
    }

    static {
        // Runs once when the class loads, before any instance logs with LOG_TAG.
        Companion = new Companion((DefaultConstructorMarker)null);
        LOG_TAG = DeviceUpdaterImpl.class.getSimpleName();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
