/*
 * Turns connection flow state broadcasts into ConnectionState values for a state listener, logging
 * each one together with the device side and the listener's class name.
 */
package com.dornevia.falcon.service.hearigaids.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dornevia.android.util.log.LogDispatcher;
import com.dornevia.falcon.service.hearigaids.HearingAidListeners;
import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState;

import java.util.Objects;

public class FlowStateReceiver extends BroadcastReceiver {
    private static final String TAG = "b";

    private final HearingAidListeners.StateListener listener;

    public FlowStateReceiver(HearingAidListeners.StateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();

        // requireNonNull makes a broadcast with no extras throw a NullPointerException rather than
        // be skipped.
        String flowState = Objects.requireNonNull(extras)
                .getString("ExtraConnectionFlowState", null);

        // The side is used only in the log line; a missing side logs as empty.
        String deviceSide = extras.getString("ExtraDeviceSide", "");

        // An absent or empty flow state ends handling without a log line. A state that fromString
        // returns as null is logged but not forwarded.
        if (!TextUtils.isEmpty(flowState)) {
            final ConnectionState connectionState = ConnectionState.fromString(flowState);

            String clientClassName = listener.getClass().getSimpleName();

            LogDispatcher.verbose(TAG, "onReceive() | flowState = " + connectionState + " | " + deviceSide
                    + " | client = " + (clientClassName == null ? "App" : clientClassName));
            
            if (connectionState != null) {
                listener.onConnectionFlowStateChanged(connectionState);
            }
        }
    }
}
