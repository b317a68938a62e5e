/*
 * Keeps a short-lived pending level per ear, cleared 300 ms after the last setLevel for that side.
 * Each side has its own main-looper handler and runnable, and the runnable removes that side's map
 * entry through clearSide. Callers use hasChanged or getLevel to compare device reports against
 * the pending value. clearAll cancels both timers and empties both entries.
 */
package com.dornevia.falcon.service.hearigaids.debounce;

import android.os.Handler;
import android.os.Looper;

import com.dornevia.falcon.service.hearigaids.config.side.Side;
import com.dornevia.falcon.service.hearigaids.model.HearingAidDevice;

import java.util.HashMap;
import java.util.Map;

public class ChannelDebouncerAlt {

    private final int delayMillis = 300;
    /**
     * Only LEFT and RIGHT are ever used as keys; BOTH writes the same value under each. A device
     * reporting side BOTH never finds an entry.
     */
    private Map<Side, Integer> pending;
    private Handler leftHandler;
    private Handler rightHandler;

    private Runnable leftRunnable;
    private Runnable rightRunnable;

    public ChannelDebouncerAlt() {
        this.pending = new HashMap<>(2);
        leftHandler = new Handler(Looper.getMainLooper());
        rightHandler = new Handler(Looper.getMainLooper());

        leftRunnable  = new Runnable() {
            @Override
            public void run() {
                clearSide(Side.LEFT);
            }
        };
         rightRunnable  = new Runnable() {
            @Override
            public void run() {
                clearSide(Side.RIGHT);
            }
        };
    }

    public void setLevel(Side side, int value) {
        switch (side)  {
            case LEFT:
                // Cancelling first means a repeated call restarts the 300 ms window instead of
                // adding a second clear.
                leftHandler.removeCallbacks(leftRunnable);
                leftHandler.postDelayed(leftRunnable, delayMillis);
                pending.put(Side.LEFT, value);
                break;
            case RIGHT:
                rightHandler.removeCallbacks(rightRunnable);
                rightHandler.postDelayed(rightRunnable, delayMillis);
                pending.put(Side.RIGHT, value);
                break;
            case BOTH:
                leftHandler.removeCallbacks(leftRunnable);
                leftHandler.postDelayed(leftRunnable, delayMillis);
                rightHandler.removeCallbacks(rightRunnable);
                rightHandler.postDelayed(rightRunnable, delayMillis);

                pending.put(Side.LEFT, value);
                pending.put(Side.RIGHT, value);
                break;
            default:
                break;
        }
    }

    public void clearSide(Side side) {
        pending.remove(side);
    }

    public boolean hasChanged(HearingAidDevice hearingAidDevice, int newValue) {
        // Example: after setLevel(RIGHT, 3), a right device reporting 4 returns true and one
        // reporting 3 returns false. With no pending entry the result is false, whatever newValue
        // is.
        return pending.get(hearingAidDevice.getSide()) != null
                && newValue != pending.get(hearingAidDevice.getSide());
    }

    public Integer getLevel(HearingAidDevice device) {
        // Returns null once the timer has cleared the side or before any setLevel.
        return pending.get(device.getSide());
    }

    public void clearAll() {
        leftHandler.removeCallbacks(leftRunnable);
        rightHandler.removeCallbacks(rightRunnable);
        pending.remove(Side.LEFT);
        pending.remove(Side.RIGHT);
    }
}
