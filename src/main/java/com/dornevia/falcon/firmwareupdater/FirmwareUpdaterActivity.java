/*
 * Drives a hearing-aid firmware update screen: it reads each side's device state, starts a side's
 * update only when its battery reads FULL, and pauses or resumes updates as battery levels,
 * connection events and Bluetooth adapter state change. Lifecycle methods register and unregister
 * the listeners, the broadcast receiver and the phase-status callbacks. ObservableFields expose
 * per-side status, battery levels, firmware data and phase-change pulses to the bound view.
 * Elapsed update time per side is a start timestamp plus a duration persisted in durationTracker,
 * and it is sent as analytics once a side no longer needs an update. Battery callbacks do nothing
 * until onUpdateClicked clears awaitingInitialState.
 */
package com.dornevia.falcon.firmwareupdater;

import android.bluetooth.BluetoothAdapter;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.Observable;
import androidx.databinding.ObservableField;

import com.dornevia.android.util.log.LogDispatcher;
import com.dornevia.dua.R;
import com.dornevia.falcon.BaseHearingAidActivity;
import com.dornevia.falcon.ScreenView;
import com.dornevia.falcon.DorneviaApp;
import com.dornevia.falcon.analytics.AnalyticsEvent;
import com.dornevia.falcon.devmenu.DeveloperMenu;
import com.dornevia.falcon.feature.NavigationHandle;
import com.dornevia.falcon.feature.Screen;
import com.dornevia.falcon.storage.DeviceCapabilities;
import com.dornevia.falcon.service.BluetoothAdapterSource;
import com.dornevia.falcon.service.firmwareupdater.DeviceUpdater;
import com.dornevia.falcon.service.hearigaids.FirmwarePhaseManager;
import com.dornevia.falcon.service.hearigaids.HaDeviceService;
import com.dornevia.falcon.service.hearigaids.HearingAidListeners;
import com.dornevia.falcon.service.hearigaids.config.side.BatteryStatus;
import com.dornevia.falcon.service.hearigaids.config.side.ChannelSetting;
import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState;
import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState2;
import com.dornevia.falcon.service.hearigaids.config.side.Side;
import com.dornevia.falcon.service.hearigaids.config.side.UpdatePhase;
import com.dornevia.falcon.service.hearigaids.firmware.FirmwareUpdater;
import com.dornevia.falcon.service.hearigaids.firmware.model.DeviceInfo;
import com.dornevia.falcon.service.hearigaids.model.FirmwareVersion;
import com.dornevia.falcon.service.hearigaids.model.HearingAidDevice;
import com.dornevia.falcon.service.hearigaids.pairing.DeviceUtils;
import com.dornevia.falcon.util.ToastUtil;

public class FirmwareUpdaterActivity extends BaseHearingAidActivity
        implements FirmwareUpdaterViewModel,
        HearingAidListeners.PairListener, HearingAidListeners.ConnectionStateListener,
        HearingAidListeners.SettingListener {
    private static final String TAG4 = "FirmwareUpdaterActivity";
    /**
     * Filter for "ActionConnected" broadcasts. firmwareReceiver is registered with it on every
     * onResume, as not exported, and unregistered in onPause.
     */
    private static final IntentFilter CONNECTED_FILTER = new IntentFilter("ActionConnected");

    /**
     * Assigned in onStart. onStop, onDestroy and getConnectionStateValue dereference it, so they
     * rely on onStart having run first.
     */
    private HearingAidListeners connectionManager = null;

    /**
     * Stays true until onUpdateClicked. While it is true, both battery callbacks return at once,
     * so no level is recorded and no pause or resume happens before the user starts the update.
     */
    private boolean awaitingInitialState = true;

    /**
     * Only beginUpdateIfFull assigns this, and nothing in this class sets it back to false.
     */
    private boolean updatePending = false;

    /**
     * Per-side status for the view. onStart seeds it from getSideState, and onFwUpdateStateChanged
     * stops overwriting a side once it holds SUCCEEDED.
     */
    private final ObservableField<ChannelSetting> leftUpdateState = new ObservableField<>();
    private final ObservableField<ChannelSetting> rightUpdateState = new ObservableField<>();
    /**
     * Last combined battery reading. It is null until the first battery callback after the update
     * starts, and a missing side then defaults to 90.
     */
    private final ObservableField<BatteryLevels> batteryLevels = new ObservableField<>();
    /**
     * Per-side firmware data. onCreate seeds an empty DeviceInfo so that getFwDataForSide has a
     * value before any firmware callback arrives.
     */
    private final ObservableField<DeviceInfo> leftFwData = new ObservableField<>();
    private final ObservableField<DeviceInfo> rightFwData = new ObservableField<>();
    /**
     * Pulse flags. publishPhaseChange sets one to true, notifies, then sets it back to false, so
     * observers see a brief true on each active phase change.
     */
    private final ObservableField<Boolean> leftPhaseChanged = new ObservableField<>();
    private final ObservableField<Boolean> rightPhaseChanged = new ObservableField<>();

    private NavigationHandle  screenSession;
    private BothSidesReadyCallback propertyCallback;
    private EnterKeyListener serviceListener = new EnterKeyListener();
    private HaDeviceService hearingAidService;
    /**
     * Posted with a 20 second delay by BothSidesReadyCallback. onPause removes it, so it cannot
     * navigate away while the activity is paused.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            finishCallback.showConnectionScreen();
        }
    };
    /**
     * Bound to the main looper, so timeoutRunnable and its finish() run on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds each side's elapsed update time in milliseconds across pauses and restarts.
     * startDurationTracking reads it, pauseDurationTracking writes it, and
     * sendDurationTrackingEvent resets it to 0 after reporting.
     */
    private DeviceCapabilities durationTracker;
    /**
     * Portion of a side's elapsed time loaded when tracking starts. Elapsed time is now minus the
     * start time plus this value: with 30000 loaded and tracking started 10 s ago, the total is
     * 40000 ms.
     */
    private long leftAccumulatedDuration = 0;
    private long rightAccumulatedDuration = 0;
    /**
     * Zero means tracking never started for that side in this instance. isReadyToUpdate uses that
     * to skip a duration report that would have no start to measure from.
     */
    private long leftTrackingStart = 0;
    private long rightTrackingStart = 0;
    /**
     * True between startDurationTracking and pauseDurationTracking. Through isTracking it blocks
     * back navigation and decides which sides onDestroy persists.
     */
    private boolean leftTracking = false;
    private boolean rightTracking = false;

    /**
     * Once true for a side, PhaseUpdateCallback stops sending version events for it. Nothing in
     * this class resets these flags, so each side reports its phase at most once.
     */
    private boolean leftPaused = false;
    private boolean rightPaused = false;

    /**
     * Navigation callbacks handed to ConnectionStateReceiver. Each screen variant finishes this
     * activity before navigating.
     */
    private ConnectionStateReceiver.FirmwareUpdateNavigator finishCallback
            = new ConnectionStateReceiver.FirmwareUpdateNavigator() {
        @Override
        public void showConnectionScreen() {
            finish();
            connectionService.navigateTo(FirmwareUpdaterActivity.this, Screen.CONNECTION);
        }

        @Override
        public void showHomeScreen() {
            finish();
            connectionService.navigateTo(FirmwareUpdaterActivity.this, Screen.HOME);
        }

        @Override
        public void showErrorScreen() {
            finish();
            connectionService
                    .navigateTo(FirmwareUpdaterActivity.this, Screen.INITIALIZATION_FAILED);
        }

        @Override
        public void showSideConnection(@NonNull Side onSide) {
            // A reconnecting side resumes only when its battery reads FULL. Otherwise it stays
            // paused until a later battery callback calls resumeFullBatterySides.
            if (BatteryStatus.getBatteryStatus(hearingAidService.getVolumeMax(onSide))
                    != BatteryStatus.FULL) {
                return;
            }
            resumeUpgrade(onSide);
        }

        @Override
        public void showSideHome(@NonNull Side onSide) {
            LogDispatcher.debug(TAG4, "onHaFirmwareUpdaterPaused(" + onSide.name() + ")");
            DeviceInfo fwData = getFwDataForSide(onSide);
            // A side already in FINAL_REBOOT is left running when it goes home. Any other phase
            // stops its updater and its duration tracking.
            if (fwData.getPhase() != UpdatePhase.FINAL_REBOOT) {
                pauseUpgrade(onSide);
            }
        }
    };

    /**
     * Returns whatever publishPhaseChange last stored for the side, or the empty DeviceInfo seeded
     * in onCreate. Any side other than LEFT reads the right field.
     */
    private DeviceInfo getFwDataForSide(@NonNull Side side) {
        return side.equals(Side.LEFT) ? getLeftDeviceInfo().get() : getRightDeviceInfo().get();
    }

    private ConnectionStateReceiver firmwareReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firmware_updater);

        propertyCallback = new BothSidesReadyCallback();

        durationTracker = new DeviceCapabilities(getBaseContext());

        Screen screenSessionName = Screen.FIRMWARE_UPDATER;

        // showScreen writes this extra. Screen.valueOf throws IllegalArgumentException when the
        // stored name matches no Screen constant.
        if (getIntent().hasExtra("ScreenExtra")) {
            screenSessionName = Screen.valueOf(getIntent().getStringExtra("ScreenExtra"));
        }

        // The returned handle is registered in onResume, unregistered in onPause and detached in
        // onDestroy.
        screenSession = connectionService.attach((ScreenView) this, screenSessionName);

        hearingAidService = DorneviaApp.getInstance().getHearingAidService()
                .getHaDeviceService();
        // These guards give every observable a non-null starting value before the view binds to
        // it.
        if (leftFwData.get() == null) {
            leftFwData.set(new DeviceInfo());
        }
        if (rightFwData.get() == null) {
            rightFwData.set(new DeviceInfo());
        }
        if (leftPhaseChanged.get() == null) {
            leftPhaseChanged.set(false);
        }
        if (rightPhaseChanged.get() == null) {
            rightPhaseChanged.set(false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Seeds the connection state before anything reads it. onUpdateClicked and the battery
        // pause and resume methods switch on this value.
        connectionState2.set(hearingAidService.getConnectionFlowState());
        leftUpdateState.set(getSideState(Side.LEFT));
        rightUpdateState.set(getSideState(Side.RIGHT));
        // Listens for status changes on both sides. onStop removes the callback, and
        // BothSidesReadyCallback can remove it earlier once both sides are ready.
        FirmwarePhaseManager.getUpdateStatus(Side.LEFT).addOnPropertyChangedCallback(propertyCallback);
        FirmwarePhaseManager.getUpdateStatus(Side.RIGHT).addOnPropertyChangedCallback(propertyCallback);
        connectionManager = getHearingAidService().getDeviceConnection();
        connectionManager.addConnectionStateListener(this);
        connectionManager.addDeviceListener(this);
        connectionManager.addSettingListener(this);
        connectionManager.addAdapterSource(serviceListener);
    }

    /**
     * SUCCEEDED only for an active device that needs no update. An inactive device, or one that
     * still needs an update, starts as IDLE.
     */
    private ChannelSetting getSideState(Side side){
        HearingAidDevice  device = hearingAidService.getDevice(side);
        if (DeviceUtils.isActive(device) && !DeviceUpdater.companion.isDeviceUpdateRequired(device))  {
            return  ChannelSetting.SUCCEEDED;
        }else {
            return  ChannelSetting.IDLE;
        }
    }

    /**
     * Routes every layout set through applyFullscreenUi.
     */
    @Override
    public void setContentView(final int layoutResID) {
        super.setContentView(layoutResID);
        applyFullscreenUi();
    }

    @Override
    protected void onResume() {
        super.onResume();
        connectionService.registerReceiver(screenSession);

        connectionState2.set(hearingAidService.getConnectionFlowState());

        // notifyChange fires propertyCallback even when the values have not changed, so readiness
        // is checked again against the current device state on each resume.
        FirmwarePhaseManager.getUpdateStatus(Side.LEFT)
                .notifyChange();
        FirmwarePhaseManager.getUpdateStatus(Side.RIGHT)
                .notifyChange();

        // The receiver is built only once, with the connection state seen on the first resume.
        // Later resumes re-register the same instance.
        if (firmwareReceiver == null) {
            firmwareReceiver = new ConnectionStateReceiver(this, finishCallback, connectionState2.get());
        }
        registerReceiver(firmwareReceiver, CONNECTED_FILTER, RECEIVER_NOT_EXPORTED);
        // Passes the current state straight to the receiver so it can navigate at once, without
        // waiting for a broadcast.
        ConnectionState connectionState = hearingAidService.getModel();
        ConnectionState2 connectionType = hearingAidService.getConnectionFlowState();
        firmwareReceiver.onConnectionChanged(connectionType, connectionState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        connectionService.unregisterReceiver(screenSession);
        unregisterReceiver(firmwareReceiver);
        // Cancels a pending 20 second fallback so it cannot finish the activity after it leaves
        // the foreground.
        mainHandler.removeCallbacks(timeoutRunnable);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removes the device, setting and adapter listeners and both status callbacks that onStart
        // added.
        connectionManager.removeDeviceListener(this);
        connectionManager.removeSettingListener(this);
        connectionManager.removeAdapterSource(serviceListener);
        FirmwarePhaseManager.getUpdateStatus(Side.LEFT).removeOnPropertyChangedCallback(propertyCallback);
        FirmwarePhaseManager.getUpdateStatus(Side.RIGHT).removeOnPropertyChangedCallback(propertyCallback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Persists the running durations of the connected sides before disconnecting, so a later
        // startDurationTracking can continue from them.
        if (connectionState2.get() != null ) {
            stopDurationTracking(connectionState2.get());
        }
        connectionManager.disconnect();
        connectionService.detach(screenSession);
    }

    /**
     * Back is ignored while any side's duration is being tracked, which is the case while an
     * update is running.
     */
    @Override public void onBackPressed() {
        if (isTracking()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Once both sides are ready, stops listening and falls back to the connection screen after a delay.
     */
    public class BothSidesReadyCallback extends Observable.OnPropertyChangedCallback {
        @Override
        public void onPropertyChanged(Observable observable, int i) {
            // isReadyToUpdate has a side effect: for a side that is active, needs no update, has
            // a known firmware version and was tracked, it sends a duration event and resets that
            // side's stored duration to 0.
            boolean readyToUpdate1 = FirmwareUpdaterActivity.this.isReadyToUpdate(Side.LEFT);
            boolean readyToUpdate2 = FirmwareUpdaterActivity.this.isReadyToUpdate(Side.RIGHT);
            // Both sides must report ready. One ready side keeps the callback attached and
            // waiting.
            if (readyToUpdate1 && readyToUpdate2) {
                FirmwarePhaseManager
                        .getUpdateStatus(Side.LEFT)
                        .removeOnPropertyChangedCallback(this);
                FirmwarePhaseManager
                        .getUpdateStatus(Side.RIGHT)
                        .removeOnPropertyChangedCallback(this);
                // When FirmwarePhaseManager reports any side ready, the activity stays put and no
                // fallback is scheduled.
                if (FirmwarePhaseManager.isAnySideReady())   {
                    return;
                }
                // After 20000 ms, that is 20 seconds, timeoutRunnable finishes this activity and
                // navigates to the connection screen, unless onPause has removed it first.
                mainHandler.postDelayed(timeoutRunnable, 20000);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The developer menu is added only when the app reports ready. Otherwise the menu comes
        // only from the superclass.
        if (DorneviaApp.getInstance().isReady()) {
            DeveloperMenu.createMenu(this, getMenuInflater(), menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean isUpdatePending() {
        return updatePending;
    }

    /**
     * Plain holder for the two levels. onBatteryLevelChanged builds a new instance for every
     * change rather than mutating the stored one.
     */
    static class BatteryLevels {
        int leftLevel;
        int rightLevel;
    }

    /**
     * True only when both levels are at least FULL's value. It is the condition for resuming
     * updates.
     */
    private boolean showDialog(@NonNull BatteryLevels levels) {
        return levels.leftLevel >= BatteryStatus.FULL.getValue() && levels.rightLevel >= BatteryStatus.FULL.getValue();
    }

    /**
     * Merges the new level with the other side's stored level. For example, with {left 80, right
     * 95} stored, a RIGHT report of 100 yields {80, 100}. A report below FULL pauses all connected
     * sides. A report at or above FULL resumes them only when showDialog finds both stored levels
     * at FULL.
     */
    @Override
    public void onBatteryLevelChanged(@NonNull Side side, int level) {
        LogDispatcher.verbose(TAG4, "onBatteryLevelChanged(" + side + "," + level + ")");
        if (awaitingInitialState) {
            return;
        }
        BatteryLevels levels = new BatteryLevels();
        // Stands in for the other side when nothing has been stored yet.
        int defaultBatteryLevel = 90;
        switch (side) {
            case LEFT:
                levels.leftLevel = level;
                levels.rightLevel = batteryLevels.get() != null ? batteryLevels.get().rightLevel : defaultBatteryLevel;
                break;
            case RIGHT:
                levels.rightLevel = level;
                levels.leftLevel = batteryLevels.get() != null ? batteryLevels.get().leftLevel : defaultBatteryLevel;
                break;
            case BOTH:
                // A BOTH report sets both sides to the same level.
                levels.rightLevel = levels.leftLevel = level;
                break;
            default:
                break;
        }
        batteryLevels.set(levels);
        // Levels are always recorded, but pause and resume apply only after an update has actually
        // started.
        if (updatePending) {
            if (level < BatteryStatus.FULL.getValue()) {
                pauseLowBatterySides();
            } else if (showDialog(levels)) {
                resumeFullBatterySides();
            }
        }
    }

    /**
     * Pauses by connection state, not by which side reported low. In a TwoOfTwo connection a low
     * left battery stops both sides. Connection states without a case, such as Disconnected, pause
     * nothing.
     */
    private void pauseLowBatterySides() {
        switch (connectionState2.get()) {
            case LeftOfTwo:
            case LeftOfOne:
                pauseUpgrade(Side.LEFT);
                break;
            case RightOfTwo:
            case RightOfOne:
                pauseUpgrade(Side.RIGHT);
                break;
            case TwoOfTwo:
                pauseUpgrade(Side.LEFT);
                pauseUpgrade(Side.RIGHT);
                break;
            default:
                break;
        }

    }
    /**
     * Mirrors pauseLowBatterySides. The connection state decides which sides resume, and unlisted
     * states resume nothing.
     */
    private void resumeFullBatterySides() {
        switch (connectionState2.get()) {
            case LeftOfTwo:
            case LeftOfOne:
                resumeUpgrade(Side.LEFT);
                break;
            case RightOfTwo:
            case RightOfOne:
                resumeUpgrade(Side.RIGHT);
                break;
            case TwoOfTwo:
                resumeUpgrade(Side.LEFT);
                resumeUpgrade(Side.RIGHT);
                break;
            default:
                break;
        }
    }

    /**
     * Each call below re-enters onBatteryLevelChanged. The LEFT call therefore merges with the
     * right level stored before this read, and the RIGHT call then brings in the new right level.
     */
    @Override
    public void onBatteryLevelsRead(int leftLevel, int rightLevel) {
        LogDispatcher.debug(TAG4, "onBatteryLevelsRead(" + leftLevel + "," + rightLevel + ")");
        if (awaitingInitialState) {
            return;
        }
        onBatteryLevelChanged(Side.LEFT, leftLevel);
        onBatteryLevelChanged(Side.RIGHT, rightLevel);
    }

    /**
     * Starts bookkeeping for both sides, enables the battery callbacks, and then begins the actual
     * update only on sides the connection state includes and whose battery reads FULL.
     */
    @Override
    public void onUpdateClicked() {
        FirmwarePhaseManager
                .startUpdate(Side.LEFT);
        FirmwarePhaseManager
                .startUpdate(Side.RIGHT);
        awaitingInitialState = false;
        switch (connectionState2.get()) {
            case LeftOfTwo:
            case LeftOfOne:
                beginUpdateIfFull(Side.LEFT);
                break;
            case RightOfTwo:
            case RightOfOne:
                beginUpdateIfFull(Side.RIGHT);
                break;
            case TwoOfTwo:
                beginUpdateIfFull(Side.LEFT);
                beginUpdateIfFull(Side.RIGHT);
                break;
            default:
                break;
        }
    }

    /**
     * Re-attaches the per-side firmware callbacks, so phase data flows again into
     * onFirmwareDataChanged.
     */
    @Override
    public void onPromptDismissed() {
        hearingAidService.setFirmwareCallback(
                Side.LEFT, new PhaseUpdateCallback(Side.LEFT));
        hearingAidService.setFirmwareCallback(
                Side.RIGHT, new PhaseUpdateCallback(Side.RIGHT));
    }

    /**
     * Re-attaches only the debug-text callbacks. It starts or resumes no update.
     */
    @Override
    public void onRetryClicked() {
        hearingAidService.setRfCallback(Side.LEFT, new SideDebugCallback(Side.LEFT));
        hearingAidService.setRfCallback(Side.RIGHT, new SideDebugCallback(Side.RIGHT));
    }

    /**
     * A side whose battery is not FULL is skipped without notice. It can start later through
     * resumeUpgrade, which battery and connection events call.
     */
    private void beginUpdateIfFull(@NonNull Side side) {
        if (BatteryStatus.getBatteryStatus(hearingAidService.getVolumeMax(side))
                == BatteryStatus.FULL) {
            startHearingAidUpdate(side);
            // Set only when at least one side actually started. It enables battery-driven pause
            // and resume and is what isUpdatePending returns.
            updatePending = true;
        }
    }

    @Override
    public void onFwUpdateStateChanged(@NonNull Side side, ChannelSetting state) {
        LogDispatcher.debug(TAG4, "onFwUpdateStateChanged(" + side.name() + ", " + state.name() + ")");
        // A side that holds SUCCEEDED keeps it, and later states for that side are only acted on
        // in the switch below.
        if (side.equals(Side.LEFT) && leftUpdateState.get() !=  ChannelSetting.SUCCEEDED) {
            leftUpdateState.set(state);
        } else if (side.equals(Side.RIGHT)  && rightUpdateState.get() !=  ChannelSetting.SUCCEEDED){
            rightUpdateState.set(state);
        }
        switch (state) {
            // A write failure or not-ready state on either side kills both sides' updaters. Each
            // is checked for null first.
            case WRITE_FAILED:
            case NOT_READY:
                if (FirmwareUpdater.getUpdater(Side.LEFT) != null)  {
                    FirmwareUpdater.getUpdater(Side.LEFT).killUpdate();
                }
                if (FirmwareUpdater.getUpdater(Side.RIGHT) != null) {
                    FirmwareUpdater.getUpdater(Side.RIGHT).killUpdate();
                }
                break;
            default:
                break;
        }
    }

    /**
     * FINAL_REBOOT data is shown as a toast and logged but not published. Every other phase goes
     * to the side's fields, and any side other than LEFT uses the right fields.
     */
    public void onFirmwareDataChanged(@NonNull Side side, final DeviceInfo fwData) {
        if (fwData.getPhase() == UpdatePhase.FINAL_REBOOT) {
            ToastUtil.showToast(getBaseContext(),  "FirmwareUpdatePhases.FINAL_REBOOT don't do anything!");
            LogDispatcher.debug(TAG4, "updateFwData() | FirmwareUpdatePhases.FINAL_REBOOT don't do anything!");
            return;
        }
        if (Side.LEFT.equals(side)) {
            publishPhaseChange(fwData, leftFwData, leftPhaseChanged);
        } else {
            publishPhaseChange(fwData, rightFwData, rightPhaseChanged);
        }
    }

    /**
     * Order matters. The data is stored first, so observers of the pulse already see it, and the
     * pulse is reset to false before the data notification fires. Inactive data updates the data
     * field without a pulse.
     */
    private void publishPhaseChange(DeviceInfo deviceInfo,
                                  ObservableField<DeviceInfo> fwData,
                                  ObservableField<Boolean> phaseChanged)
    {
        fwData.set(deviceInfo);
        if (deviceInfo.isActive()) {
            LogDispatcher.debug(TAG4, "updateFwData() | phase has changed!");
            phaseChanged.set(deviceInfo.isActive());
            phaseChanged.notifyChange();
            phaseChanged.set(false);
        }
        fwData.notifyChange();
    }

    @Override
    public ObservableField<ChannelSetting> getLeftStatus() {
        return leftUpdateState;
    }

    @Override
    public ObservableField<ChannelSetting> getRightStatus() {
        return rightUpdateState;
    }

    @Override
    public ObservableField<BatteryLevels> getUpdateState() {
        return batteryLevels;
    }

    @Override
    public ObservableField<ConnectionState2> getConnectionState() {
        return connectionState2;
    }

    @Override
    public ConnectionState2 getConnectionStateValue() {
        return connectionManager.getConnectionType();
    }

    @Override
    public void onConnectionStateReady(@NonNull final ConnectionState2 connectionState) {
        LogDispatcher.debug(TAG4, "onConnectionStateReady(" + connectionState.name() + ")");
        connectionState2.set(connectionState);
        switch (connectionState) {
            case Disconnected:
                break;
            default:
                break;
        }
    }

    @Override
    public ObservableField<DeviceInfo> getLeftDeviceInfo() {
        return leftFwData;
    }

    @Override
    public ObservableField<DeviceInfo> getRightDeviceInfo() {
        return  rightFwData;
    }

    @Override
    public ObservableField<Boolean> isLeftConnected() {
        return  rightPhaseChanged;
    }

    @Override
    public ObservableField<Boolean> isRightConnected() {
        return  leftPhaseChanged;
    }

    /**
     * Returns the zero-based position of the first remaining phase whose getPhase value matches.
     * For example, remaining [A, B, C] and phase B gives 1. With no match the loop ends at the
     * last index, here 2. With a null array it stays -1.
     */
    @Override
    public int getSlotIndex(@NonNull UpdatePhase phase, @NonNull Side side) {
        UpdatePhase[] firmwareUpdatePhases = FirmwarePhaseManager.getRemainingUpdatePhases(side);
        int phaseIndexValue = -1;
        if (firmwareUpdatePhases != null) {
            for (UpdatePhase currentPhase : firmwareUpdatePhases) {
                phaseIndexValue++;
                if (currentPhase.getPhase() == phase.getPhase()) {
                    break;
                }
            }
        }
        LogDispatcher.debug(TAG4, "getPhaseIndexBySide() | side = " + side.name()
                                    + "; phase = " + phase.name()
                                    + "; phaseEnumValue = " + phase.getPhase()
                                    + "; phaseIndexValue = " + phaseIndexValue + ";");
        LogDispatcher.debug(TAG4, "PHS getPhaseIndexBySide() | side = " + side.name()
                                    + "firmwareUpdatePhases == null IS "
                                    +  Boolean.toString(firmwareUpdatePhases == null).toUpperCase());
        return  phaseIndexValue;
    }

    @Override
    public int getUpdatePhaseCount(@NonNull Side side) {
        // number of update phases for the given side, or -1 if there are none
        return (FirmwarePhaseManager.getRemainingUpdatePhases(side) != null && FirmwarePhaseManager.getRemainingUpdatePhases(side).length != 0) ?  FirmwarePhaseManager.getRemainingUpdatePhases(side).length : -1;
    }

    /**
     * Stores the screen name in this activity's intent. onCreate reads it back when the activity
     * is created with that intent.
     */
    @Override
    public void showScreen(Screen screenName) {
        getIntent().putExtra("ScreenExtra", screenName.name());
    }

    /**
     * Without an updater for the side this is a no-op, so duration tracking keeps running.
     * Tracking pauses only after stopUpdate.
     */
    private void pauseUpgrade(@NonNull Side side){
        LogDispatcher.verbose(TAG4, "pauseFirmwareUpgrade(" + side.name() + ")");
        if (FirmwareUpdater.getUpdater(side) == null) {
            return;
        }
        FirmwareUpdater.getUpdater(side).stopUpdate();
        LogDispatcher.verbose(TAG4, "pauseFirmwareUpgrade(" + side + ") | paused");
        pauseDurationTracking(side);
    }

    /**
     * Returns early for an inactive side, or when the side's status already equals the mapped
     * "mmfw" phase version. With a FULL battery it starts fresh when there is no updater and the
     * phase index is below 1, continues a paused updater, and restarts an unpaused one. It
     * restarts duration tracking even when neither branch ran. The callbacks are re-attached
     * whatever the battery level.
     */
    private void resumeUpgrade(@NonNull Side side) {
        if (!FirmwarePhaseManager.isSideActive(side)) {
            return;
        }
        LogDispatcher.verbose(TAG4, "resumeFirmwareUpgrade(" + side.name() + ")");
        if (FirmwarePhaseManager.getUpdateStatus(side).get()
                .equalsVersion(FirmwarePhaseManager.getMappedPhaseByType(side, "mmfw"), true)) {
            return;
        }
        if (BatteryStatus.getBatteryStatus(hearingAidService.getVolumeMax(side))
                == BatteryStatus.FULL) {
            if (FirmwareUpdater.getUpdater(side) == null
                    && FirmwarePhaseManager.getPhaseIndex(side) < 1) {
                startHearingAidUpdate(side);
            } else if (FirmwareUpdater.getUpdater(side) != null) {
                if (FirmwareUpdater.getUpdater(side).isPaused()) {
                    FirmwareUpdater.getUpdater(side).continueUpdate();
                } else {
                    startHearingAidUpdate(side);
                }
            }
            LogDispatcher.verbose(TAG4, "resumeFirmwareUpgrade(" + side.name() + ") | resumed");
            startDurationTracking(side);
        }
        hearingAidService.setFirmwareCallback(side, new PhaseUpdateCallback(side));
        hearingAidService.setRfCallback(side, new SideDebugCallback(side));
    }

    /**
     * Writes "L: text" or "R: text" into that side's debug TextView, and skips the write when the
     * layout has no such view. The cast expects the observed field to hold a String.
     */
    class SideDebugCallback extends Observable.OnPropertyChangedCallback {
        private Side side;

        public SideDebugCallback(Side side) {
            this.side = side;
        }

        @Override
        public void onPropertyChanged(Observable observable, int i) {
            ObservableField<String> field = (ObservableField<String>) observable;
            StringBuilder prefixBuilder = new StringBuilder();
            prefixBuilder.append(side.equals(Side.LEFT) ? "L" : "R");
            int id = side.equals(Side.LEFT) ? R.id.textView_debugLeft : R.id.textView_debugRight;
            TextView textView = findViewById(id);
            if (textView != null) {
                textView.setText(prefixBuilder.append(": ").append(field.get()).toString());
            }
        }
    }

    /**
     * Publishes every phase change, but sends the version analytics event only for a side's first
     * one, because the side's paused flag is set right after.
     */
    class PhaseUpdateCallback extends Observable.OnPropertyChangedCallback {
        private Side aSide;

        public PhaseUpdateCallback(Side side) {
            this.aSide = side;
        }

        @Override
        public void onPropertyChanged(Observable observable, int i) {
            ObservableField<DeviceInfo> field = (ObservableField<DeviceInfo>) observable;
            DeviceInfo devInfo = field.get();
            onFirmwareDataChanged(aSide, devInfo);
            if (!isPausedForSide(aSide)) {
                sendVersionTrackingEvent(aSide, devInfo.getPhase());
                setPausedForSide(aSide, true);
            }
        }
    }

    /**
     * An inactive device is never ready, and in that case no duration is reported.
     */
    private boolean isReadyToUpdate(@NonNull Side aSide) {
        HearingAidDevice device = hearingAidService.getDevice(aSide);
        if (!DeviceUtils.isActive(device)) {
            return false;
        }
        boolean readyToUpdate = !DeviceUpdater.companion.isDeviceUpdateRequired(device);
        // A side whose duration was never tracked here has no start time to measure from.
        long trackingStart = Side.LEFT.equals(aSide) ? leftTrackingStart : rightTrackingStart;
        if (readyToUpdate && device.getFirmwareVersion() != null && trackingStart != 0) {
            sendDurationTrackingEvent(aSide);
        }
        return readyToUpdate;
    }

    /**
     * Reports the pre-update firmware as an old-firmware event, only when a status value with a
     * non-null version string exists.
     */
    private void sendVersionTracking(@NonNull Side side) {
        FirmwareVersion firmwareVersion = null;
        if (FirmwarePhaseManager.getUpdateStatus(side) != null
                && FirmwarePhaseManager.getUpdateStatus(side).get() != null) {
            firmwareVersion = FirmwarePhaseManager.getUpdateStatus(side).get();
        }
        if (firmwareVersion != null && firmwareVersion.getVersionString() != null) {
            AnalyticsEvent.oldFirmware(firmwareVersion)
                    .send();
        }
    }

    /**
     * Same version lookup as sendVersionTracking, but sends the version together with the phase
     * name and side.
     */
    private void sendVersionTrackingEvent(@NonNull Side side, UpdatePhase phase) {
        FirmwareVersion firmwareVersion = null;
        if (FirmwarePhaseManager.getUpdateStatus(side) != null
                && FirmwarePhaseManager.getUpdateStatus(side).get() != null) {
            firmwareVersion = FirmwarePhaseManager.getUpdateStatus(side).get();
        }
        if (firmwareVersion != null && firmwareVersion.getVersionString() != null) {
            LogDispatcher.debug(TAG4, new StringBuilder()
                    .append("sendFirmwareVersionTrackingEvent() | side: ")
                    .append(side.name())
                    .append(" version = ")
                    .append(firmwareVersion.getVersionString())
                    .append("; phase = ")
                    .append(phase.name()).toString());
            AnalyticsEvent.firmwareUpdateVersions(firmwareVersion.getVersionString(), phase.name(), side).send();
        }
    }

    /**
     * Total seconds are the elapsed time since the start, plus the loaded milliseconds, divided by
     * 1000 and truncated. For example, a start at 100000, now 160000 and 30000 loaded give 90000
     * ms, so 90 s. Only the persisted value is reset to 0, and the in-memory start and accumulated
     * fields keep their values.
     */
    private void sendDurationTrackingEvent(Side side) {
        long durationInMillis;
        long duration;
        FirmwareVersion firmwareVersion;
        if (side.equals(Side.LEFT)) {
            durationInMillis = System.currentTimeMillis() - leftTrackingStart + leftAccumulatedDuration;
            duration = durationInMillis / 1000;
            durationTracker.setLeftDuration(0);
            firmwareVersion = FirmwarePhaseManager.getUpdateStatus(Side.LEFT).get();
        } else {
            durationInMillis = System.currentTimeMillis() - rightTrackingStart + rightAccumulatedDuration;
            duration = durationInMillis / 1000;
            durationTracker.setRightDuration(0);
            firmwareVersion = FirmwarePhaseManager.getUpdateStatus(Side.RIGHT).get();
        }
        LogDispatcher.debug(TAG4, new StringBuilder()
                .append("sendFirmwareUpdateDurationTrackingEvent() | side = ")
                .append(side.name())
                .append("; duration in seconds = ")
                .append(duration)
                .append("; version = ")
                .append(firmwareVersion != null && firmwareVersion.getVersionString() != null
                        ? firmwareVersion.getVersionString() : "version string null").toString());
        // firmwareVersion may be null here, and it is passed on as is.
        AnalyticsEvent.firmwareDuration(firmwareVersion, duration).send();
    }

    /**
     * Returns when the device is inactive or the phase index is past the phase count. Otherwise it
     * starts the update, attaches both callbacks, reports the old version and starts timing.
     */
    private void startHearingAidUpdate(@NonNull Side side) {
        LogDispatcher.verbose(TAG4,  "updateHearingAid()" + " | side = " + side);

        final HearingAidDevice device = hearingAidService.getDevice(side);
        if (!DeviceUtils.isActive(device)) {
            return;
        }

        // Equal index and count still proceed, and only a strictly greater index stops.
        if (FirmwarePhaseManager.getPhaseIndex(side)
                > FirmwarePhaseManager.getPhaseCount(side)) {
            return;
        }

        hearingAidService.updateAsRequired(side);
        hearingAidService.setFirmwareCallback( side, new PhaseUpdateCallback(side));
        hearingAidService.setRfCallback(side, new SideDebugCallback(side));
        sendVersionTracking(side);
        startDurationTracking(side);
    }

    private void startDurationTracking(Side side) {
        long durationInMillis;
        if (side.equals(Side.LEFT)) {
            // Loads the persisted milliseconds, which after a pause already include every earlier
            // run, so timing continues rather than restarting from zero.
            leftAccumulatedDuration = durationTracker.getLeftDuration();
            leftTrackingStart = System.currentTimeMillis();
            durationInMillis = leftAccumulatedDuration;
            leftTracking = true;
        } else {
            rightAccumulatedDuration = durationTracker.getRightDuration();
            rightTrackingStart = System.currentTimeMillis();
            durationInMillis = rightAccumulatedDuration;
            rightTracking = true;
        }
        LogDispatcher.debug(TAG4, new StringBuilder().append( "startDurationTracking() | side: ")
                .append(side.name())
                .append(" duration = ")
                .append(durationInMillis)
                .toString());
    }

    /**
     * Saves the whole elapsed time in milliseconds and clears the in-memory part. For example, a
     * start 40 s ago with 20000 loaded stores 60000 and logs 60s. A later start loads that 60000
     * back.
     */
    private void pauseDurationTracking(Side side) {
        long durationInMillis;
        long durationInSeconds;
        if (side.equals(Side.LEFT)) {
            durationInMillis = System.currentTimeMillis() - leftTrackingStart + leftAccumulatedDuration;
            durationInSeconds = durationInMillis / 1000;
            durationTracker.setLeftDuration(durationInMillis);
            leftAccumulatedDuration = 0;
            leftTracking = false;
        } else {
            durationInMillis = System.currentTimeMillis() - rightTrackingStart + rightAccumulatedDuration;
            durationInSeconds = durationInMillis / 1000;
            durationTracker.setRightDuration(durationInMillis);
            rightAccumulatedDuration = 0;
            rightTracking = false;
        }
        LogDispatcher.debug(TAG4, new StringBuilder().append("pauseDurationTracking() | side: ")
                .append(side.name())
                .append(" durationOnPause = ")
                .append((int)durationInSeconds)
                .append('s')
                .toString());
    }

    /**
     * Persists only sides that are both covered by the connection state and currently tracking.
     * Unlisted states persist nothing.
     */
    private void stopDurationTracking(ConnectionState2 connectionType) {
        switch (connectionType) {
            case LeftOfTwo:
            case LeftOfOne:
                if (leftTracking) {
                    LogDispatcher.debug(TAG4, "stopDurationTracking() | LeftOfTwo || LeftOfOne");
                    pauseDurationTracking(Side.LEFT);
                }
                break;
            case RightOfTwo:
            case RightOfOne:
                if (rightTracking) {
                    LogDispatcher.debug(TAG4, "stopDurationTracking() |  RightOfTwo || RightOfOne");
                    pauseDurationTracking(Side.RIGHT);
                }
                break;
            case TwoOfTwo:
                if (leftTracking) {
                    LogDispatcher.debug(TAG4, "stopDurationTracking() | LEFT TwoOfTwo");
                    pauseDurationTracking(Side.LEFT);
                }
                if (rightTracking) {
                    LogDispatcher.debug(TAG4, "stopDurationTracking() | RIGHT = TwoOfTwo");
                    pauseDurationTracking(Side.RIGHT);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Any side that is not RIGHT, BOTH included, maps to the left flag.
     */
    private boolean isPausedForSide(@NonNull Side aSide) {
        return Side.RIGHT == aSide ? rightPaused : leftPaused;
    }

    private void setPausedForSide(@NonNull Side aSide, boolean paused) {
        if (Side.RIGHT == aSide) {
            rightPaused = paused;
        } else {
            leftPaused = paused;
        }
    }

    /**
     * True while either side is being timed.
     */
    private boolean isTracking() {
        return leftTracking || rightTracking;
    }

    /**
     * Reacts to adapter state only while an update is in progress on either side. If the adapter
     * is off or turning off, it finishes this activity and opens the connection screen.
     */
    private class EnterKeyListener implements BluetoothAdapterSource{
        @Override
        public void onConnectionUpdate(int keyCode) {
            boolean leftActive = FirmwareUpdater.isUpdateInProgress(Side.LEFT);
            boolean rightActive = FirmwareUpdater.isUpdateInProgress(Side.RIGHT);
            if (!leftActive && !rightActive) {
                return;
            }
            switch (keyCode) {
                case BluetoothAdapter.STATE_OFF:
                case BluetoothAdapter.STATE_TURNING_OFF:
                    finishCallback.showConnectionScreen();
                    break;
                default:
                    break;
            }
        }

        /**
         * The overload without a key code is a no-op.
         */
        @Override public void onConnectionUpdate() {
        }
    }
}
