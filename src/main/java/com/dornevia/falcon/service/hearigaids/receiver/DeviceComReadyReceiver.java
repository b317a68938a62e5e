/*
 * Listens for broadcasts and asks its refresh listener to refresh when one carries the
 * ActionDeviceComReady action. Broadcasts with any other action, or none, are ignored, since the
 * equals check tolerates a null action.
 */
package com.dornevia.falcon.service.hearigaids.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dornevia.falcon.service.hearigaids.HearingAidListeners;

public class DeviceComReadyReceiver extends BroadcastReceiver {

    private final HearingAidListeners.RefreshListener listener;

    public DeviceComReadyReceiver(HearingAidListeners.RefreshListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (("ActionDeviceComReady".equals(intent.getAction()))) {
            listener.onRefresh();
        }
    }
}
