/*
 * Connects screens to an in-process hearing-aid service, reached through the binder given to the
 * constructor, and has three paths. One-shot reads are posted to the main looper. Each one queries
 * the service when it runs and hands the result to the listener it was given. Subscriptions wrap
 * each listener in a BroadcastReceiver for one or two intent actions and keep it in a per-type
 * map, so the matching remove call can unregister that same receiver instance. Commands such as
 * volume, Bluetooth and program changes go straight to the service on the caller's thread.
 * Position updates instead hang a callback on the service's observable proximity field for a side,
 * between a start call and a stop call for reading.
 */
package com.dornevia.falcon.service.hearigaids.client;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;

import androidx.databinding.Observable;

import com.dornevia.android.util.log.LogDispatcher;
import com.dornevia.falcon.service.BluetoothAdapterSource;
import com.dornevia.falcon.service.hearigaids.HearingAidProgram;
import com.dornevia.falcon.service.hearigaids.HaDeviceService;
import com.dornevia.falcon.service.hearigaids.HearingAidListeners;
import com.dornevia.falcon.service.hearigaids.receivers.BluetoothStateReceiver;
import com.dornevia.falcon.service.hearigaids.receiver.BatteryLevelReceiver;
import com.dornevia.falcon.service.hearigaids.receiver.DeviceComReadyReceiver;
import com.dornevia.falcon.service.hearigaids.receiver.FinetuningReceiver;
import com.dornevia.falcon.service.hearigaids.receiver.FlowStateReceiver;
import com.dornevia.falcon.service.hearigaids.receiver.FwUpdateReceiver;
import com.dornevia.falcon.service.hearigaids.receiver.MainVolumeReceiver;
import com.dornevia.falcon.service.hearigaids.receiver.ProgramChangeReceiver;
import com.dornevia.falcon.service.hearigaids.receiver.SoundMixerReceiver;
import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState;
import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState2;
import com.dornevia.falcon.service.hearigaids.config.side.Side;
import com.dornevia.falcon.service.hearigaids.config.settings.FineTuning;
import com.dornevia.falcon.service.hearigaids.model.HearingAidDevice;
import com.dornevia.falcon.service.hearigaids.pairing.DeviceUtils;
import com.dornevia.falcon.service.hearigaids.status.IntPair;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Every listener interface named here is one of the HearingAidListeners members, which this class
 * implements.
 */
public class HaDeviceServiceClient implements HearingAidListeners {
    private static final String TAG = "a";
    private final Context context;
    private final HaDeviceService service;
    /**
     * Messenger for communicating with the service.
     */
    private Messenger messenger = null;
    /**
     * Each map pairs a listener with the receiver made for it. Lookups use the listener's equals
     * and hashCode, so removal needs the same listener object (or an equal one) that was added.
     */
    private final Map<RefreshListener, DeviceComReadyReceiver> deviceComReadyReceivers = new HashMap<>();
    private final Map<IntListener, SoundMixerReceiver> soundMixerReceivers = new HashMap<>();
    private final Map<StateListener, FlowStateReceiver> connectionReceivers = new HashMap<>();
    private final Map<PhaseListener, ProgramChangeReceiver> programReceivers = new HashMap<>();
    private final Map<ConnectionListener, MainVolumeReceiver> volumeReceivers = new HashMap<>();
    private final Map<PairListener, BatteryLevelReceiver> batteryReceivers = new HashMap<>();
    private final Map<ActionListener, LocationSavedReceiver> locationReceivers = new HashMap<>();
    private final Map<ArrayListener, FinetuningReceiver> finetuningReceivers = new HashMap<>();
    private final Map<SettingListener, FwUpdateReceiver> fwUpdateReceivers = new HashMap<>();
    private final Map<BluetoothAdapterSource, BluetoothStateReceiver> bluetoothReceivers = new HashMap<>();
    /**
     * Holds at most one callback per side, so removePositionListener can detach the exact callback
     * instance that addPositionListener attached.
     */
    private final Map<Side, SideChangeListener> sideListeners = new HashMap<>(2);

    /**
     * The cast only succeeds for a binder that is an HaDeviceService.LocalBinder. Any other
     * IBinder fails here with a ClassCastException.
     */
    public HaDeviceServiceClient(Context context, IBinder binder) {
        this.context = context;
        this.service = ((HaDeviceService.LocalBinder) binder).getService();
    }

    @Override
    public void notifyState(final StateListener listener) {
        // The state is read inside the runnable, so the listener gets the service's state from
        // when the post runs, about 10 ms later, not from when notifyState was called.
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                ConnectionState state = getSideState();
                listener.onConnectionFlowStateChanged(state);
            }
        });
    }

    @Override
    public ConnectionState getSideState() {
        // Plain delegation with no caching; each call asks the service again.
        return this.service.getModel();
    }

    @Override
    public void addConnectionStateListener(final ConnectionStateListener listener) {
        // Same deferred pattern as notifyState. The connection type is sampled on the main thread
        // just before onConnectionStateReady fires.
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                ConnectionState2 state = getConnectionType();
                listener.onConnectionStateReady(state);
            }
        });
    }

    @Override
    public ConnectionState2 getConnectionType() {
        // Reads the service's connection-flow state directly, on whatever thread calls it.
        return this.service.getConnectionFlowState();
    }

    @Override
    public void notifyPhase(final PhaseListener listener) {
        // The listener receives the program list already sorted by getDevices.
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                List<HearingAidProgram> devices = getDevices();
                listener.onPhaseItems(devices);
            }
        });
    }

    /**
     * Sorts the list the service returns in place with HearingAidProgram.PROGRAM_ORDER, then
     * returns that same list object.
     */
    public List<HearingAidProgram> getDevices() {
        final List<HearingAidProgram> devices = this.service.getPrograms();
        Collections.sort(devices, HearingAidProgram.PROGRAM_ORDER);
        return devices;
    }

    @Override
    public void refreshPhase(final PhaseListener listener) {
        // Reports the service's current program through onSelectedProgramChanged, read on the main
        // thread.
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                HearingAidProgram current = service.getCurrentVolume();
                listener.onSelectedProgramChanged(current);
            }
        });
    }

    @Override
    public void setSidePhase(final PhaseListener listener, final int index) {
        // The index goes unchanged to service.getVolumeLevel. The program it returns is delivered
        // through onPhaseItemRemoved.
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                HearingAidProgram program = service.getVolumeLevel(index);
                listener.onPhaseItemRemoved(program);
            }
        });
    }

    @Override
    public void notifyConnection(final ConnectionListener listener) {
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                // Both sides are always read, and the outcome depends on which devices
                // DeviceUtils.isActive accepts. When neither side is active, the listener is not
                // called at all.
                final HearingAidDevice left = service.getDevice(Side.LEFT);
                final HearingAidDevice right = service.getDevice(Side.RIGHT);

                final boolean isLeftDevice = DeviceUtils.isActive(left);
                final boolean isRightDevice = DeviceUtils.isActive(right);

                final int leftVolume = service.getVolume(Side.LEFT);
                final int rightVolume = service.getVolume(Side.RIGHT);

                // A side that is not active gets -1 in its volume slot. For example, with only the
                // left active at volume 5, the call is (LEFT, 5, -1); with both active at 5 and 7,
                // it is (BOTH, 5, 7).
                if (isLeftDevice && isRightDevice) {
                    listener.onConnectionIndexRemoved(Side.BOTH, leftVolume, rightVolume);
                } else if (isLeftDevice) {
                    listener.onConnectionIndexRemoved(Side.LEFT, leftVolume, -1);
                } else if (isRightDevice) {
                    listener.onConnectionIndexRemoved(Side.RIGHT, -1, rightVolume);
                }
            }
        });
    }

    @Override
    public void refreshConnection(final ConnectionListener listener) {
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                // If neither side is active, nothing is reported.
                final HearingAidDevice left = service.getDevice(Side.LEFT);
                final HearingAidDevice right = service.getDevice(Side.RIGHT);

                final boolean isLeftDevice = DeviceUtils.isActive(left);
                final boolean isRightDevice = DeviceUtils.isActive(right);

                if (isLeftDevice && isRightDevice) {
                    // A single BOTH call is made only when both sides share the same bonded flag.
                    // For example, left true and right true gives (BOTH, true), while left true
                    // and right false gives (LEFT, true) followed by (RIGHT, false).
                    if (service.isSideBonded(Side.LEFT) == service.isSideBonded(Side.RIGHT)) {
                        listener.onConnectionRemoved(Side.BOTH, service.isSideBonded(Side.LEFT));
                    } else {
                        listener.onConnectionRemoved(Side.LEFT, service.isSideBonded(Side.LEFT));
                        listener.onConnectionRemoved(Side.RIGHT, service.isSideBonded(Side.RIGHT));
                    }
                } else if (isLeftDevice) {
                    listener.onConnectionRemoved(Side.LEFT, service.isSideBonded(Side.LEFT));
                } else if (isRightDevice) {
                    listener.onConnectionRemoved(Side.RIGHT, service.isSideBonded(Side.RIGHT));
                }
            }
        });
    }

    @Override
    public void notifyPair(final PairListener listener) {
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                // Which battery callback fires depends on the active sides. Both active gives one
                // onBatteryLevelsRead call, one active gives onBatteryLevelChanged for that side,
                // and none active gives no call.
                final HearingAidDevice left = service.getDevice(Side.LEFT);
                final HearingAidDevice right = service.getDevice(Side.RIGHT);

                final boolean isLeftDevice = DeviceUtils.isActive(left);
                final boolean isRightDevice = DeviceUtils.isActive(right);

                // getVolumeMax gives the side's battery level, the value the live updates carry.
                final int leftLevel = service.getVolumeMax(Side.LEFT);
                final int rightLevel = service.getVolumeMax(Side.RIGHT);

                if (isLeftDevice && isRightDevice) {
                    listener.onBatteryLevelsRead(leftLevel, rightLevel);
                } else if (isLeftDevice) {
                    listener.onBatteryLevelChanged(Side.LEFT, leftLevel);
                } else if (isRightDevice) {
                    listener.onBatteryLevelChanged(Side.RIGHT, rightLevel);
                }
            }
        });
    }

    @Override
    public void notifyArray(final ArrayListener listener) {
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                // The array comes from getFinetuning at the time the post runs.
                int[] tuning = getFinetuning();
                listener.onFinetuningRead(tuning);
            }
        });
    }

    /**
     * Packs the service's fine-tuning setting into a new three-element array, ordered first,
     * second, third. A caller can change the array without touching the setting object.
     */
    public int[] getFinetuning() {
        final FineTuning setting = this.service.getSettings();
        return new int[]{setting.getFirst(), setting.getSecond(), setting.getThird()};
    }

    @Override
    public void addPositionListener(Side side, PositionListener listener) {
        // The callback keeps the service and side so that, when the field changes, it can read the
        // current value itself.
        SideChangeListener sideListener = new SideChangeListener(side, this.service, listener);

        // Replaces any earlier entry for this side in the map.
        sideListeners.put(side, sideListener);

        // The callback is attached before reading starts, so a value produced by the first read
        // already reaches the listener.
        this.service.getProximityField(side).addOnPropertyChangedCallback(sideListener);
        this.service.startReadingDeviceProximity(side);
    }

    @Override
    public void removePositionListener(Side side) {
        // The entry is read, not removed, so it stays in sideListeners after detaching. This
        // method relies on an earlier addPositionListener for the same side.
        SideChangeListener sideListener = sideListeners.get(side);

        this.service.getProximityField(side).removeOnPropertyChangedCallback(sideListener);
        this.service.stopReadingDeviceProximity(side);
    }

    @Override
    public void setPhaseIndex(int index) {
        // Runs synchronously on the caller's thread; unlike the notify methods, nothing is posted.
        this.service.refreshPrograms(index);
    }

    @Override
    public void updatePhase(Side side, int leftVolume, int rightVolume, boolean fastProcess) {
        LogDispatcher.debug(TAG, "setVolume(" + side + "," + leftVolume + "," + rightVolume + "," + fastProcess + ")");

        LogDispatcher.debug(TAG, "VOLUME_CHANGE_REQUEST_" + side);
        // A null side is only logged; no volume is sent.
        if (side != null) {

            switch (side) {
                case BOTH:
                    // With BOTH, each side gets its own volume. The last argument is true only
                    // when the two volumes match, for example 4 and 4 gives true on both calls
                    // while 4 and 6 gives false. For a single side, the other side's volume is
                    // ignored and the last argument is always false.
                    service.setVolume(Side.LEFT, leftVolume, fastProcess, leftVolume == rightVolume);
                    service.setVolume(Side.RIGHT, rightVolume, fastProcess, leftVolume == rightVolume);
                    break;
                case LEFT:
                    service.setVolume(Side.LEFT, leftVolume, fastProcess, false);
                    break;
                case RIGHT:
                    service.setVolume(Side.RIGHT, rightVolume, fastProcess, false);
                    break;
            }
        }
    }

    @Override
    public void setSideState(Side side, boolean bluetooth, boolean leaveProgram) {
        // A null side fails here at side.name() with a NullPointerException before the switch.
        // BOTH sends the same flags to each side in turn.
        LogDispatcher.debug(TAG, "setBluetoothOff() | side = " + side.name());
        switch (side) {
            case BOTH:
                this.service.setBluetoothOff(Side.LEFT, bluetooth, leaveProgram);
                this.service.setBluetoothOff(Side.RIGHT, bluetooth, leaveProgram);
                break;
            case LEFT:
                this.service.setBluetoothOff(Side.LEFT, bluetooth, leaveProgram);
                break;
            case RIGHT:
                this.service.setBluetoothOff(Side.RIGHT, bluetooth, leaveProgram);
                break;
        }
    }

    @Override
    public boolean isSideReady(Side side) {
        // Returns service.isMuted for the given side.
        return service.isMuted(side);
    }

    @Override
    public void disconnect() {
        // Only clears the messenger reference. Receivers stay registered until their matching
        // remove method is called.
        this.messenger = null;
    }

    @Override
    public void attachContext(Context context) {
        // Sends the same action that addActionListener's receivers listen for. So, within this
        // app, each registered ActionListener gets onAction once the broadcast is delivered. The
        // broadcast goes through the context passed in, not the stored one.
        final Intent intent = new Intent("location_saved_in_pref");
        context.sendBroadcast(intent);
    }

    @Override
    public void addRefreshListener(RefreshListener listener) {
        // Each add method follows the same order: build a receiver around the listener, remember
        // it in its map, then register it for the listed actions.
        DeviceComReadyReceiver refreshReceiver = new DeviceComReadyReceiver(listener);
        this.deviceComReadyReceivers.put(listener, refreshReceiver);
        registerAppReceiver(refreshReceiver, new IntentFilter("ActionDeviceComReady"));
    }

    @Override
    public void removeRefreshListener(RefreshListener listener) {
        final DeviceComReadyReceiver receiver = this.deviceComReadyReceivers.get(listener);
        // Unlike the other remove methods, this one checks for a missing receiver before
        // unregistering. It also removes the map entry even when no receiver was found.
        if (receiver != null) {
            this.context.unregisterReceiver(receiver);
        }

        this.deviceComReadyReceivers.remove(listener);
    }

    @Override
    public void addIntListener(IntListener listener) {
        final SoundMixerReceiver receiver = new SoundMixerReceiver(listener);
        this.soundMixerReceivers.put(listener, receiver);
        registerAppReceiver(receiver, new IntentFilter("SoundMixerChanged"));
    }

    @Override
    public void removeIntListener(IntListener listener) {
        // The context field is final and set in the constructor, so this check only matters when
        // the constructor received null.
        if (this.context != null) {
            // Any exception from unregistering, such as for a listener that was never added, is
            // logged and swallowed. The map entry is then kept, because remove comes after the
            // unregister call.
            try {
                final SoundMixerReceiver receiver = this.soundMixerReceivers.get(listener);
                this.context.unregisterReceiver(receiver);
                this.soundMixerReceivers.remove(listener);
            } catch (Exception e) {
                LogDispatcher.error(TAG, "unsubscribeFromSoundMixerChange()", e);
            }
        }
    }

    @Override
    public void addStateListener(StateListener listener) {
        // The receiver listens only for the "ActionConnected" action.
        final FlowStateReceiver receiver = new FlowStateReceiver(listener);
        this.connectionReceivers.put(listener, receiver);
        registerAppReceiver(receiver, new IntentFilter("ActionConnected"));
    }

    @Override
    public void addSettingListener(SettingListener listener) {
        final FwUpdateReceiver receiver = new FwUpdateReceiver(listener);
        this.fwUpdateReceivers.put(listener, receiver);
        registerAppReceiver(receiver, new IntentFilter("ActionFwUpdateNotification"));
    }

    @Override
    public void removeSettingListener(SettingListener listener) {
        // Same try-log pattern as removeIntListener, but with no null check on the context.
        try {
            final FwUpdateReceiver receiver = this.fwUpdateReceivers.get(listener);
            this.context.unregisterReceiver(receiver);
            this.fwUpdateReceivers.remove(listener);
        } catch (Exception e) {
            LogDispatcher.error(TAG, "unsubscribeFromFwUpdates()", e);
        }
    }

    @Override
    public void removeStateListener(StateListener listener) {
        // If unregistering throws, the connectionReceivers entry for this listener is left in
        // place.
        try {
            final FlowStateReceiver receiver = this.connectionReceivers.get(listener);
            this.context.unregisterReceiver(receiver);
            this.connectionReceivers.remove(listener);
        } catch (Exception e) {
            LogDispatcher.error(TAG, "unsubscribeFromConnectionFlow()", e);
        }
    }

    @Override
    public void addAdapterSource(BluetoothAdapterSource callback) {
        // This is a system Bluetooth broadcast. It is registered with the plain two-argument call,
        // not through registerAppReceiver, and the receiver is stored only after registration
        // succeeds.
        final BluetoothStateReceiver bluetoothReceiver = new BluetoothStateReceiver(callback);
        this.context.registerReceiver(bluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        this.bluetoothReceivers.put(callback, bluetoothReceiver);
    }

    @Override
    public void removeAdapterSource(BluetoothAdapterSource callback) {
        try {
        // Any failure, including a callback that was never added, is logged, and the map entry is
        // kept.
        final BluetoothStateReceiver receiver = this.bluetoothReceivers.get(callback);
        this.context.unregisterReceiver(receiver);
        this.bluetoothReceivers.remove(callback);
        } catch (Exception e) {
            LogDispatcher.error(TAG, "unsubscribeFromBluetoothAdapterChange()", e);
        }
    }

    @Override
    public void addPhaseListener(PhaseListener listener) {
        // ProgramChangeReceiver relays "ActionProgramChanged" broadcasts to the given
        // PhaseListener.
        final ProgramChangeReceiver receiver = new ProgramChangeReceiver(listener);
        this.programReceivers.put(listener, receiver);
        final IntentFilter filter = new IntentFilter("ActionProgramChanged");
        registerAppReceiver(receiver, filter);
    }

    @Override
    public void removePhaseListener(PhaseListener listener) {
        try {
            // Failures are logged, and the program receiver stays in the map.
            final ProgramChangeReceiver receiver = this.programReceivers.get(listener);
            this.context.unregisterReceiver(receiver);
            this.programReceivers.remove(listener);
        } catch (Exception e) {
            LogDispatcher.error(TAG, "unsubscribeFromProgramChange()", e);
        }
    }

    @Override
    public void addConnectionListener(ConnectionListener listener) {
        // One receiver covers both volume and mute changes, so a single ConnectionListener hears
        // about both actions.
        final MainVolumeReceiver receiver = new MainVolumeReceiver(listener);
        this.volumeReceivers.put(listener, receiver);
        final IntentFilter filter = new IntentFilter("ActionVolumeChanged");
        filter.addAction("ActionMutedStateChanged");
        registerAppReceiver(receiver, filter);
    }

    @Override
    public void removeConnectionListener(ConnectionListener listener) {
        try {
            // Unregistering removes the receiver from both actions at once.
            final MainVolumeReceiver receiver = this.volumeReceivers.get(listener);
            this.context.unregisterReceiver(receiver);
            this.volumeReceivers.remove(listener);
        } catch (Exception e) {
            LogDispatcher.error(TAG, "unsubscribeFromVolumeChange()", e);
        }
    }

    @Override
    public void addDeviceListener(PairListener listener) {
        // Unlike the other add methods, the filter is built before the map put. The order has no
        // effect, because registration still comes last.
        final BatteryLevelReceiver receiver = new BatteryLevelReceiver(listener);
        final IntentFilter filter = new IntentFilter("ActionBatteryChanged");
        this.batteryReceivers.put(listener, receiver);
        registerAppReceiver(receiver, filter);
    }

    @Override
    public void removeDeviceListener(PairListener listener) {
        try {
            // Same try-log pattern; an unknown listener leaves the map unchanged.
            final BatteryLevelReceiver receiver = this.batteryReceivers.get(listener);
            this.context.unregisterReceiver(receiver);
            this.batteryReceivers.remove(listener);
        } catch (Exception e) {
            LogDispatcher.error(TAG, "unsubscribeFromBatteryLevelChange()", e);
        }
    }

    @Override
    public void addActionListener(ActionListener listener) {
        // The receiver ignores the intent's contents and just calls onAction. It fires for
        // broadcasts such as the one attachContext sends.
        final LocationSavedReceiver receiver = new LocationSavedReceiver(listener);
        this.locationReceivers.put(listener, receiver);
        registerAppReceiver(receiver, new IntentFilter("location_saved_in_pref"));
    }

    @Override
    public void removeActionListener(ActionListener listener) {
        try {
            // Failures are logged, and the entry stays in locationReceivers.
            final LocationSavedReceiver receiver = this.locationReceivers.get(listener);
            this.context.unregisterReceiver(receiver);
            this.locationReceivers.remove(listener);
        } catch (Exception e) {
            LogDispatcher.error(TAG, "unsubscribeFromLocationChange()", e);
        }
    }

    @Override
    public void addArrayListener(ArrayListener listener) {
        // FinetuningReceiver relays "ActionFinetuningChanged" broadcasts to the ArrayListener.
        final FinetuningReceiver receiver = new FinetuningReceiver(listener);
        this.finetuningReceivers.put(listener, receiver);
        registerAppReceiver(receiver, new IntentFilter("ActionFinetuningChanged"));
    }

    @Override
    public void removeArrayListener(ArrayListener listener) {
        try {
            // Same try-log pattern as the other remove methods.
            final FinetuningReceiver receiver = this.finetuningReceivers.get(listener);
            this.context.unregisterReceiver(receiver);
            this.finetuningReceivers.remove(listener);
        } catch (Exception e) {
            LogDispatcher.error(TAG, "unsubscribeFromFinetuningChange", e);
        }
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // On API 33 and later, the receiver is registered with RECEIVER_NOT_EXPORTED, so only
        // broadcasts sent by this app reach it. Older releases have no such flag and use the
        // two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.context.registerReceiver(receiver, filter);
        }
    }

    private void postToMainThread(Runnable runnable) {
        // A new Handler on the main looper is made for each call. The 10 ms delay means listeners
        // always run later on the main thread, never inside the calling method, even when the
        // caller is already on that thread.
        new Handler(Looper.getMainLooper()).postDelayed(runnable, 10);
    }

    /**
     * Bridges a change in the service's proximity field to a PositionListener for one side.
     */
    private static class SideChangeListener extends Observable.OnPropertyChangedCallback {

        private final Side side;
        private final PositionListener callback;
        private final HaDeviceService service;

        SideChangeListener(Side side, HaDeviceService service, PositionListener callback) {
            this.side = side;
            this.callback = callback;
            this.service = service;
        }

        @Override
        public void onPropertyChanged(Observable proximity, int status) {
            // Ignores the Observable argument and reads the side's field from the service again,
            // casting its value to IntPair. If the field holds null, requireNonNull throws before
            // the callback runs.
            final IntPair proximity2 = (IntPair) service.getProximityField(side).get();

            // Passes the pair's first and second values, in that order, together with the side.
            callback.onPositionChanged(side, Objects.requireNonNull(proximity2).getFirst(), proximity2.getSecond());
        }
    }

    /**
     * Only used for the "location_saved_in_pref" action registered in addActionListener.
     */
    static class LocationSavedReceiver extends BroadcastReceiver {

        private final ActionListener listener;

        public LocationSavedReceiver(ActionListener listener) {
            this.listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any intent extras are ignored; the listener gets a call with no arguments.
            listener.onAction();
        }
    }

}
