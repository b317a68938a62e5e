/*
 * Listens for RF update broadcasts and, when one reports a successful firmware update state for
 * the same side as its updater's device, asks that updater to run updateFirmware again.
 */
package com.dornevia.falcon.service.firmwareupdater;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.VisibleForTesting;

import kotlin.jvm.internal.Intrinsics;

import com.dornevia.falcon.service.hearigaids.config.side.ChannelSetting;
import com.dornevia.falcon.service.hearigaids.config.side.Side;

public final class RfUpdateReceiver extends BroadcastReceiver {
    private final DeviceUpdater deviceUpdater;

    @VisibleForTesting
    public final void handleUpdated(Intent intent) {
        Intrinsics.checkParameterIsNotNull(intent, "intent");
        // Intents without an update state extra are ignored, whatever their side.
        if (intent.hasExtra("ExtraFwUpdateState")) {
            Side side = Side.fromString(intent.getStringExtra("ExtraSide"));
            ChannelSetting settingState = ChannelSetting.fromString(intent.getStringExtra("ExtraFwUpdateState"));
            // A null side or state, a different side, or any state other than SUCCEEDED leaves the
            // updater untouched.
            if (side != null && settingState != null && side == this.deviceUpdater.getHaDevice().getSide() && settingState == ChannelSetting.SUCCEEDED) {
                this.deviceUpdater.updateFirmware();
            }
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(intent, "intent");
        String action = intent.getAction();
        if (action != null) {
            // Only an action whose hash matches the case and whose text equals the RF update
            // action reaches handleUpdated; every other action, the firmware update action
            // included, is ignored.
            switch(action.hashCode()) {
                case 1856859422:
                    if (action.equals("ActionRfUpdateNotification")) {
                        this.handleUpdated(intent);
                    }
                    break;
                default:
                    break;
            }
        }

    }

    public RfUpdateReceiver(DeviceUpdater deviceUpdater) {
        Intrinsics.checkParameterIsNotNull(deviceUpdater, "deviceUpdater");
        this.deviceUpdater = deviceUpdater;
    }
}
