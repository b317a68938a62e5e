package com.dornevia.falcon.service.hearigaids.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dornevia.falcon.service.hearigaids.HearingAidListeners;
import com.dornevia.falcon.service.hearigaids.config.side.ChannelSetting;
import com.dornevia.falcon.service.hearigaids.config.side.Side;

import java.util.Objects;

public class FwUpdateReceiver extends BroadcastReceiver {

    /**
     * The listener for this receiver.
     */
    private final HearingAidListeners.SettingListener listener;

    /**
     * Ctor.
     *
     * @param listener the listener
     */
    public FwUpdateReceiver(HearingAidListeners.SettingListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Objects.equals(intent.getAction(), "ActionFwUpdateNotification")) {
            // if intent has no extra fw state, no listener call
            if (intent.hasExtra("ExtraFwUpdateState")) {
                Side side = Side.fromString(intent.getStringExtra("ExtraSide"));
                ChannelSetting fwState = ChannelSetting.fromString(intent.getStringExtra("ExtraFwUpdateState"));
                // call callback only if things are not 'null'
                if (side != null && fwState != null) {
                    listener.onFwUpdateStateChanged(side, fwState);
                }
            }
        }
    }
}
