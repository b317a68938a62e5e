package com.dornevia.falcon.service.hearigaids.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dornevia.falcon.service.hearigaids.HearingAidListeners;
import com.dornevia.falcon.service.hearigaids.config.side.Side;

public class BatteryLevelReceiver extends BroadcastReceiver {

    /**
     * The listener for this receiver.
     */
    private final HearingAidListeners.PairListener listener;

    /**
     * Ctor.
     *
     * @param listener the listener
     */
    public BatteryLevelReceiver(HearingAidListeners.PairListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // if intent has no side extra, no listener call
        final Side deviceSide = intent.hasExtra("ExtraDeviceSide") &&
                intent.getStringExtra("ExtraDeviceSide") != null ?
                Side.fromString(intent.getStringExtra("ExtraDeviceSide")) : null;

        // if intent has no battery level, no listener call
        final int batteryLevel = intent.hasExtra("ExtraBatteryLevel") ? intent
                .getIntExtra("ExtraBatteryLevel", 90) : -1;

        if (deviceSide != null && batteryLevel != -1) {
            listener.onBatteryLevelChanged(deviceSide, batteryLevel);
        }
    }
}
