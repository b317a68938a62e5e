package com.dornevia.falcon.service.hearigaids;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.dornevia.android.util.log.LogDispatcher;
import com.dornevia.falcon.service.hearigaids.change.VolumeNotifier;
import com.dornevia.falcon.service.hearigaids.config.side.Side;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Buffers volume change events and, after a short delay, dispatches only the latest state
 * either as a broadcast {@link android.content.Intent} or to the listener.
 */
public class VolumeBroadcaster {

    private static final String TAG = "d";
    private final Context context;
    /**
     * LEFT and RIGHT map to the same stack objects as leftEvents and rightEvents. BOTH has no
     * entry.
     */
    private Map<Side, Stack<VolumeEvent>> sideStacks = new HashMap<>();
    private Stack<VolumeEvent> leftEvents = new Stack<>();
    private Stack<VolumeEvent> rightEvents = new Stack<>();
    private Handler handler;

    /**
     * Runs on the main looper 600 ms after the last scheduleFlush. It takes the newest event for
     * each side, then drops that side's older events with the same mode. Events with other modes
     * stay buffered, and no further flush is scheduled from here, so they are only looked at on
     * the flush after the next addEvent.
     */
    private Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            VolumeEvent left = null;
            VolumeEvent right = null;
            if (leftEvents.size() > 0) {
                left = leftEvents.pop();
                removeEventsWithoutMode(Side.LEFT, left.getMode());
            }
            if (rightEvents.size() > 0) {
                right = rightEvents.pop();
                removeEventsWithoutMode(Side.RIGHT, right.getMode());
            }

            // mode 3 events go to the listener, all others are broadcast
            boolean isBilateralEvent = false;
            // If both sides are present, both must be mode 3. A left mode 3 with a right mode 1 is
            // broadcast.
            if (left != null && right != null) {
                if (left.getMode() == 3 && right.getMode() == 3) {
                    isBilateralEvent = true;
                }
            } else if (left != null) {
                isBilateralEvent = left.getMode() == 3;
            } else if (right != null) {
                isBilateralEvent = right.getMode() == 3;
            }
            if (isBilateralEvent) {
                notifyVolume(left, right);
            } else {
                broadcastVolume(left, right);
            }
        }


    };

    /**
     * Removes from the side's stack all events that have the given mode.
     *
     * @param side
     * @param mode
     */
    private void removeEventsWithoutMode(Side side, int mode) {
        // The stack is rebuilt so that the surviving events keep their original order.
        Stack<VolumeEvent> newStack = new Stack<>();
        Stack<VolumeEvent> Stack = stackFor(side);
        if (Stack == null) {
            return;
        }
        for (VolumeEvent event : Stack) {
            if (event.getMode() != mode) {
                newStack.add(event);
            }
        }
        stackFor(side).clear();
        stackFor(side).addAll(newStack);
    }

    /**
     * Takes the side and returns the stack with events for that side.
     *
     * @param side
     * @return
     */
    private Stack<VolumeEvent> stackFor(Side side) {
        // BOTH and any other value get a new empty stack, so clearing or refilling it changes no
        // buffered events.
        switch (side) {
            case LEFT:
                return leftEvents;
            case RIGHT:
                return rightEvents;
            case BOTH:
            default:
                return new Stack<>();
        }
    }

    /**
     * When both sides are present, one intent with side BOTH carries the separate left and right
     * volume keys. A single side uses ExtraMainVolume instead, so receivers must pick the key by
     * ExtraDeviceSide. If neither side is present, nothing is sent.
     */
    private void broadcastVolume(VolumeEvent left, VolumeEvent right) {
        Intent intent = new Intent("ActionVolumeChanged");
        Bundle bundle = new Bundle();
        if (left != null && right != null) {
            bundle.putString("ExtraDeviceSide", Side.BOTH.name());
            bundle.putInt("ExtraMainVolumeLeft", left.getVolume());
            bundle.putInt("ExtraMainVolumeRight", right.getVolume());
            intent.putExtras(bundle);
            context.sendBroadcast(intent);
            LogDispatcher.debug(TAG, "sent merged volume event");
        } else if (left != null) {
            bundle.putString("ExtraDeviceSide", Side.LEFT.name());
            bundle.putInt("ExtraMainVolume", left.getVolume());
            intent.putExtras(bundle);
            context.sendBroadcast(intent);
            LogDispatcher.debug(TAG, "sent left volume event | expected side:" + left.getSide().name());
        } else if (right != null) {
            bundle.putString("ExtraDeviceSide", Side.RIGHT.name());
            bundle.putInt("ExtraMainVolume", right.getVolume());
            intent.putExtras(bundle);
            context.sendBroadcast(intent);
            LogDispatcher.debug(TAG, "sent right volume event | expected side:" + right.getSide().name());
        }
    }

    private VolumeNotifier listener;

    /**
     * Sends the volume change event to the UI listener.
     *
     * @param left  (Optional) Left side of the event.
     * @param right (Optional) Right side of the event.
     */
    void notifyVolume(VolumeEvent left, VolumeEvent right) {
        // Without a listener the mode-3 events are lost, because the flush has already popped
        // them.
        if (listener == null) {
            return;
        }
        // One BOTH callback is sent only when both volumes match. For example, left 5 and right 5
        // give one BOTH 5 call, while left 5 and right 6 give LEFT 5 and then RIGHT 6.
        if (left != null && right != null && left.getVolume() == right.getVolume()) {
            listener.onSoundInVolumeChanged(Side.BOTH, left.getVolume());
        } else {
            if (left != null) {
                listener.onSoundInVolumeChanged(Side.LEFT, left.getVolume());
            }
            if (right != null) {
                listener.onSoundInVolumeChanged(Side.RIGHT, right.getVolume());
            }
        }
    }

    public VolumeBroadcaster(Context context) {
        this.context = context;
        sideStacks.put(Side.LEFT, leftEvents);
        sideStacks.put(Side.RIGHT, rightEvents);
        // A flush is posted straight away, so the flush task first runs 600 ms after construction
        // even if no event was added.
        scheduleFlush();
    }

    /**
     * Add new event for specific side.
     *
     * @param volumeEvent Volume event to be executed in the future.
     */
    public void addEvent(VolumeEvent volumeEvent) {
        LogDispatcher.debug(TAG, "add(" + volumeEvent.getSide().name() + ")");
        // The event side must be LEFT or RIGHT. BOTH has no stack in sideStacks, so push throws a
        // NullPointerException.
        sideStacks.get(volumeEvent.getSide()).push(volumeEvent);
        scheduleFlush();
    }

    /**
     * Purges any buffered values for the given side.
     *
     * @param side Side to be cleaned during this execution.
     */
    public void clearSide(Side side) {
        // clearSide(BOTH) finds no stack and clears nothing.
        Stack<VolumeEvent> stack = sideStacks.get(side);
        if (null != stack) {
            stack.removeAllElements();
        }
    }

    /**
     * Schedules the execution of the stacked call on the volume events row.
     */
    private void scheduleFlush() {
        // Each call cancels the pending flush and posts it again, so rapid events collapse into
        // one flush. For example, events at 0, 400 and 900 ms give a single flush at 1500 ms.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        } else {
            handler.removeCallbacks(flushTask);
        }
        // The delay is in milliseconds, as postDelayed expects.
        int ELEMENT_DELETE_DELAY = 600;
        handler.postDelayed(flushTask, ELEMENT_DELETE_DELAY);
    }

    /**
     * Set the listener to receive volume change UI updates.
     *
     * @param context
     */
    public void setListener(VolumeNotifier context) {
        this.listener = context;
    }

    /**
     * Class represents a volume event for side.
     */
    public static class VolumeEvent {
        private Side side;
        private int volume;
        private int mode;

        public VolumeEvent(Side side, int volume, int mode) {
            this.side = side;
            this.volume = volume;
            this.mode = mode;
        }

        public Side getSide() {
            return side;
        }

        public int getVolume() {
            return volume;
        }

        public int getMode() {
            return mode;
        }

    }

}
