/*
 * Forwards the int array in a broadcast's ExtraFinetuning extra to its listener's
 * onFinetuningChanged. A broadcast lacking the extra, or holding a null array there, produces no
 * call; the action is not checked.
 */
package com.dornevia.falcon.service.hearigaids.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dornevia.falcon.service.hearigaids.HearingAidListeners;

public class FinetuningReceiver extends BroadcastReceiver {

    private final HearingAidListeners.ArrayListener listener;

    public FinetuningReceiver(HearingAidListeners.ArrayListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("ExtraFinetuning")) {
            int[] arr = intent.getIntArrayExtra("ExtraFinetuning");

            if (arr != null) {
                listener.onFinetuningChanged(arr);
            }
        }
    }
}
