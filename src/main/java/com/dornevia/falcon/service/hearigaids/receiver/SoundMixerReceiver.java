/*
 * Forwards the sound-mixer percentage from broadcast intents to an int listener. Intents without
 * the extra are ignored, so the listener is called only when a value actually arrives.
 */
package com.dornevia.falcon.service.hearigaids.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dornevia.falcon.service.hearigaids.HearingAidListeners;

public class SoundMixerReceiver extends BroadcastReceiver {

    private final HearingAidListeners.IntListener listener;

    public SoundMixerReceiver(HearingAidListeners.IntListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without this check the 0 default of getIntExtra would reach the listener as if it were a
        // real value.
        if (intent.hasExtra("ExtraSoundMixerPercentage")) {
            listener.onIntChanged(intent.getIntExtra("ExtraSoundMixerPercentage", 0));
        }
    }
}
