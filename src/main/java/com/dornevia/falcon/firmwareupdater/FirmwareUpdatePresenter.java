/*
 * Runs the firmware-update screen as a presenter attached to a fragment. It mirrors observable
 * fields of FirmwareUpdaterViewModel (per-side channel statuses, battery levels, connection state,
 * per-side device info and connection flags) into two FirmwareUpdateBar progress bars and their
 * percentage labels. onShow finds the views, sets phase counts and registers the callbacks, then
 * either leaves the screen or replays the current state; onHide removes the same callbacks and
 * pauses simulated progress. For phases flagged for fake loading, a per-side Handler runnable
 * advances a stored percentage by 2 every 250 ms. A failed write shows a retry dialog and sets
 * updateBlocked, so status and phase changes are dropped until Retry or an IDLE status clears it.
 */
package com.dornevia.falcon.firmwareupdater;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.Observable;
import androidx.databinding.ObservableField;
import androidx.fragment.app.FragmentManager;

import com.dornevia.dua.R;
import com.dornevia.falcon.BaseActivity;
import com.dornevia.falcon.BaseFragment;
import com.dornevia.falcon.BaseViewModel;
import com.dornevia.falcon.ScreenView;
import com.dornevia.falcon.DorneviaApp;
import com.dornevia.falcon.analytics.AnalyticsEvent;
import com.dornevia.falcon.controls.firmwareupdate.FirmwareUpdateBar;
import com.dornevia.falcon.feature.Navigator;
import com.dornevia.falcon.feature.Screen;
import com.dornevia.falcon.service.firmwareupdater.DeviceUpdater;
import com.dornevia.falcon.service.hearigaids.FirmwarePhaseManager;
import com.dornevia.falcon.service.hearigaids.config.side.BatteryStatus;
import com.dornevia.falcon.service.hearigaids.config.side.ChannelSetting;
import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState;
import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState2;
import com.dornevia.falcon.service.hearigaids.config.side.Side;
import com.dornevia.falcon.service.hearigaids.config.side.UpdatePhase;
import com.dornevia.falcon.service.hearigaids.firmware.model.DeviceInfo;
import com.dornevia.falcon.service.hearigaids.firmware.FirmwareUpdater;
import com.dornevia.falcon.service.hearigaids.model.FirmwareVersion;
import com.dornevia.falcon.service.hearigaids.model.HearingAidDevice;
import com.dornevia.falcon.service.hearigaids.pairing.DeviceUtils;
import com.dornevia.falcon.util.DeviceUtil;
import com.dornevia.falcon.util.ObservableFieldCallback;
import com.dornevia.falcon.util.ToastUtil;
import com.dornevia.android.util.log.LogDispatcher;

import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

public class FirmwareUpdatePresenter extends BaseViewModel {

    /**
     * Log tag passed to every LogDispatcher call in this class.
     */
    private static final String TAG = "h";

    /**
     * The same object as the ScreenView given to the constructor, cast; it owns every observable
     * field this presenter listens to.
     */
    private final FirmwareUpdaterViewModel viewModel;
    /**
     * Also the constructor's view, cast to FirmwareUpdaterActivity; used to resolve strings and to
     * build dialogs.
     */
    private final Context context;
    /**
     * Milliseconds between simulated steps. With a step of 2 percent, a run from 0 takes 50 posts,
     * about 12.5 seconds, to reach 100.
     */
    private final int FAKE_LOADING_DELAY = 250;
    /**
     * The bar and text fields stay null until findProgressViews runs in onShow; most methods below
     * dereference them without checks.
     */
    private FirmwareUpdateBar leftProgressBar;
    private FirmwareUpdateBar rightProgressBar;
    private AppCompatTextView leftProgressText;
    private AppCompatTextView rightProgressText;
    /**
     * Last known connection state, set in onShow and by connectionStateListener; read later by
     * updateStateListener and by the delayed navigation runnable.
     */
    private ConnectionState2 connectionState;
    /**
     * At most one dialog is tracked. showActionDialog and showDialog dismiss the previous one
     * before replacing this reference.
     */
    private AlertDialog dialog;
    /**
     * Created by initFakeLoadingTask only when a side's bar first receives its phase count, so
     * they stay null for a side that never got one.
     */
    private Runnable rightFakeLoadingTask, leftFakeLoadingTask;
    /**
     * A value of 0 means no simulation for that side. A non-zero value means one is running or was
     * paused by onHide. stopFakeLoading resets it to 0.
     */
    private int leftFakeLoadingPercentage = 0;
    private int rightFakeLoadingPercentage = 0;

    /**
     * Once true, batteryListener ignores every further battery or connection change.
     */
    private boolean updateSucceeded = false;

    /**
     * True while a retry dialog is pending. The status and phase listeners check it on every
     * callback.
     */
    private final AtomicBoolean updateBlocked = new AtomicBoolean(false);
    /**
     * Set after both channels were seen IDLE, so that repeated IDLE pairs in updateDualViewState
     * return early. Cleared by progress, failure or successful navigation.
     */
    private boolean idle = false;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the presenter, so the
     * fake-loading runnables run on that thread.
     */
    private Handler rightHandler = new Handler();
    private Handler leftHandler = new Handler();

    /**
     * The view must be both a FirmwareUpdaterViewModel and a FirmwareUpdaterActivity; otherwise
     * the casts throw ClassCastException.
     */
    private FirmwareUpdatePresenter(ScreenView view, int containerId, BaseFragment fragment) {
        super(view, containerId, fragment);
        this.viewModel = (FirmwareUpdaterViewModel) view;
        context = ((FirmwareUpdaterActivity) viewModel);
    }

    /**
     * Sets the presenter on the fragment before adding the fragment. commitNow runs the add
     * synchronously, so the fragment sits in R.id.placeholder under the tag "vm_fragment" when
     * this returns.
     */
    public static void attach(ScreenView activity, int containerId, BaseFragment fragment) {
        fragment.setViewModel(new FirmwareUpdatePresenter(activity, containerId, fragment));

        FragmentManager fm = activity.getSupportFragmentManager();

        fm.beginTransaction()
                .add(R.id.placeholder, fragment, "vm_fragment")
                .commitNow();
    }

    /**
     * Requires the fragment's view to exist, because findProgressViews uses requireNonNull on it.
     * Views are found before anything else, since initProgressBars and every listener dereference
     * the bar and text fields.
     */
    @Override
    public void onShow() {

        findProgressViews();
        initProgressBars();

        // Both status fields share one listener. It receives the changed field's value but not its
        // side.
        viewModel.getLeftStatus().addOnPropertyChangedCallback(updateStateListener);
        viewModel.getRightStatus().addOnPropertyChangedCallback(updateStateListener);

        // batteryListener ignores the field it is given and reads both getUpdateState and
        // getConnectionState from the view model.
        viewModel.getUpdateState().addOnPropertyChangedCallback(batteryListener);

        viewModel.getConnectionState().addOnPropertyChangedCallback(connectionStateListener);

        viewModel.getLeftDeviceInfo().addOnPropertyChangedCallback(leftPhaseListener);
        viewModel.getRightDeviceInfo().addOnPropertyChangedCallback(rightPhaseListener);

        // A change of the right-connected flag drives updateLeftPhase, which acts only while the
        // right aid is connected. The left flag drives updateRightPhase in the same way.
        viewModel.isRightConnected().addOnPropertyChangedCallback(leftPhaseUpdateListener);
        viewModel.isLeftConnected().addOnPropertyChangedCallback(progressBarVisibilityListener);

        FirmwareUpdater leftFirmwareUpdater = FirmwareUpdater.getUpdater(Side.LEFT);

        boolean shouldNavigateToHome = false;

        // leave the updater if no updater is running and no side has a pending firmware
        if (leftFirmwareUpdater == null && FirmwareUpdater.getUpdater(Side.RIGHT) == null) {
                // With no updater running, a side counts as updatable only when its status version
                // is non-null and differs from the version mapped for "mmfw" (compareVersion not
                // 0). A null version counts as nothing to do.
                FirmwareVersion leftVersion = FirmwarePhaseManager.getUpdateStatus(Side.LEFT).get();
                FirmwareVersion rightVersion = FirmwarePhaseManager.getUpdateStatus(Side.RIGHT).get();
                boolean leftHasUpdate = leftVersion != null && leftVersion.compareVersion(FirmwarePhaseManager.getMappedPhaseByType(Side.LEFT, "mmfw")) != 0;
                boolean rightHasUpdate = rightVersion != null && rightVersion.compareVersion(FirmwarePhaseManager.getMappedPhaseByType(Side.RIGHT, "mmfw")) != 0;
                shouldNavigateToHome = !leftHasUpdate && !rightHasUpdate;
        } else {

            // leave the updater if the running updaters have all succeeded
            boolean isLeftSucceeded = FirmwareUpdater.getUpdater(Side.LEFT) != null && FirmwareUpdater.getUpdater(Side.LEFT).getState().equals(ChannelSetting.SUCCEEDED);
            // With updaters running, the screen is left only if each existing updater reports
            // SUCCEEDED. Example: left updater absent and right SUCCEEDED gives isLeftSucceeded
            // false, so the screen stays.
            shouldNavigateToHome = FirmwareUpdater.getUpdater(Side.RIGHT) != null ?
                    /* get updater state for LEFT and RIGHT */
                    isLeftSucceeded &&
                            FirmwareUpdater.getUpdater(Side.RIGHT).getState().equals(ChannelSetting.SUCCEEDED)
                    /* get updater state for LEFT */
                    : isLeftSucceeded;
        }

        // Leaving finishes this activity and asks the Navigator, fetched as a system service under
        // Navigator.TAG, for the CONNECTION screen. No listener effects are replayed in this
        // branch.
        if (shouldNavigateToHome) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) viewModel;
            appCompatActivity.finish();
            final Navigator navigator = (Navigator) DorneviaApp.getInstance().getSystemService(Navigator.TAG);

            navigator.navigateTo(appCompatActivity, Screen.CONNECTION);
        } else {

            // The cached state must be set here, because the status callbacks triggered below read
            // it. Bars in REBOOT_1 or REBOOT_2 keep their current phase and progress.
            connectionState = viewModel.getConnectionStateValue();
            updateProgressBarsVisibility(connectionState);

            if (!isRebootPhase(Side.LEFT))
                updateProgressBar(connectionState, Side.LEFT);
            if (!isRebootPhase(Side.RIGHT))
                updateProgressBar(connectionState, Side.RIGHT);

            // Resume simulations paused by onHide.
            if (leftFakeLoadingPercentage != 0)
                startFakeLoading(Side.LEFT);
            // startFakeLoading removes any pending copy before posting, so resuming cannot double
            // a side's step rate.
            if (rightFakeLoadingPercentage != 0)
                startFakeLoading(Side.RIGHT);

            // notifyChange replays each side's current status through updateStateListener, so the
            // view catches up with changes made while it was hidden.
            LogDispatcher.debug(TAG, "bindModel() | notifyChange() LEFT FwUpdateState!!!");
            viewModel.getLeftStatus().notifyChange();
            LogDispatcher.debug(TAG, "bindModel() | notifyChange() RIGHT FwUpdateState!!!");
            viewModel.getRightStatus().notifyChange();

            viewModel.onPromptDismissed();

            viewModel.onRetryClicked();
        }
    }

    /**
     * Ends by refreshing the labels, so they show the bars' current values as soon as the views
     * are found.
     */
    private void findProgressViews() {

        View fragmentView = getFragment().getView();

        leftProgressBar = Objects.requireNonNull(fragmentView).findViewById(R.id.firmware_progress_left);
        rightProgressBar = fragmentView.findViewById(R.id.firmware_progress_right);

        leftProgressText = fragmentView.findViewById(R.id.left_progress_text);
        rightProgressText = fragmentView.findViewById(R.id.right_progress_text);

        updateProgressTexts();
    }

    /**
     * Each side is handled on its own; a side whose device is inactive or whose phase count is
     * unknown is left unset.
     */
    private void initProgressBars() {
        setProgressBarBySide(Side.RIGHT);

        setProgressBarBySide(Side.LEFT);
    }

    /**
     * Sets the number of update phases on the progress bar of a side.
     */
    private void setProgressBarBySide(Side side) {

        // -1 marks both an unset bar and an unknown phase count. Phases are assigned once, only
        // for an active device, and the side's fake-loading task is created at the same moment.
        // Example: bar -1, count 5, device active gives setPhases(5) and a new task; any later
        // call sees 5 and changes nothing.
        HearingAidDevice deviceBySide = DorneviaApp.getInstance().getHearingAidService().getHaDeviceService().getDevice(side);
        final FirmwareUpdateBar progressBar = getProgressBar(side);
        final int numberOfPhasesBySide = ((FirmwareUpdaterViewModel) getTarget()).getUpdatePhaseCount(side);
        if (progressBar.getPhases() == -1 && numberOfPhasesBySide != -1 && DeviceUtils.isActive(deviceBySide)) {
            progressBar.setPhases(numberOfPhasesBySide);
            initFakeLoadingTask(side);
        }

        LogDispatcher.debug(TAG, "setFirmwareProgressBarBySide() | side: " + side.name()
                + " progressBar.getPhases() = "
                + progressBar.getPhases()
                + "; numberOfPhasesBySide = "
                + numberOfPhasesBySide);

        // A toast appears on every call, including each connection-state change that reaches this
        // method through updateFirmwareProgressBarBySide.
        ToastUtil.showToast(getTarget().getBaseContext(),
                "Number of update phases side_" + side.name() + ": phases = " + progressBar.getPhases());
    }

    /**
     * Update firmware installation progress bar by side.
     */
    private void updateFirmwareProgressBarBySide(ConnectionState2 connectionState, Side side) {

        // Retries the one-time phase setup for a bar that is visible and not at 100. This lets an
        // aid that becomes active after onShow get its phase count.
        LogDispatcher.debug(TAG, "updateFirmwareProgressBarBySide() | side: " + side.name());

        if (getVisibilityBySide(connectionState, side) == View.VISIBLE &&
                getProgressBar(side).getProgress() != 100) {

            setProgressBarBySide(side);
        }
    }

    /**
     * Each run adds 2 to the side's stored percentage, reads the side's current phase from its
     * device info and pushes both to the bar with that phase's slot index. It then reposts itself
     * after 250 ms until the percentage reaches 100, and stopFakeLoading then resets it to 0.
     * Example: from 0, the fiftieth run reaches 100 and stops. The device info must be non-null,
     * because the cast result is dereferenced.
     */
    private Runnable createFakeLoadingRunnable(final Handler handler, final FirmwareUpdateBar progressBar, final Side side) {

        return new Runnable() {
            @Override
            public void run() {

                UpdatePhase rebootPhase;
                int fakeLoadingPercentage;

                if (side == Side.RIGHT) {
                    rightFakeLoadingPercentage += 2;
                    fakeLoadingPercentage = rightFakeLoadingPercentage;
                    rebootPhase = ((DeviceInfo) viewModel.getRightDeviceInfo().get()).getPhase();
                } else {
                    leftFakeLoadingPercentage += 2;
                    fakeLoadingPercentage = leftFakeLoadingPercentage;
                    rebootPhase = ((DeviceInfo) viewModel.getLeftDeviceInfo().get()).getPhase();
                }

                LogDispatcher.debug(TAG, "FAKE_LOADING run() | fakeLoading on Side = "
                        + side.name() + "; rebootPhase = " + rebootPhase.getPhase() + "; fakeLoadingPercentage = "
                        + fakeLoadingPercentage);

                // The bar was captured when the runnable was built. The percentage still advances
                // and reposts even when that bar is null.
                if (progressBar != null) {

                    progressBar.onProgressChanged(rebootPhase, fakeLoadingPercentage,
                            ((FirmwareUpdaterViewModel) getTarget()).getSlotIndex(rebootPhase, side));

                    updateProgressTexts();
                }

                if (fakeLoadingPercentage < 100) {

                    handler.postDelayed(this, FAKE_LOADING_DELAY);
                } else {

                    stopFakeLoading(side);
                }
            }
        };
    }

    /**
     * Removing before posting keeps at most one pending task per side, so starting twice does not
     * double the speed.
     */
    private void startFakeLoading(Side side) {

        LogDispatcher.debug(TAG, "FAKE_LOADING startFakeLoading() | side = " + side.name());

        getHandler(side).removeCallbacks(getFakeLoadingTask(side));
        getHandler(side).post(getFakeLoadingTask(side));
    }

    /**
     * Resetting the percentage to 0 lets updateBarProgress start a fresh run for the next
     * fake-loading phase and keeps onShow from resuming this one.
     */
    private void stopFakeLoading(Side side) {

        LogDispatcher.debug(TAG, "FAKE_LOADING stopFakeLoading() | side = " + side.name());

        getHandler(side).removeCallbacks(getFakeLoadingTask(side));

        if (side == Side.LEFT)
            leftFakeLoadingPercentage = 0;
        else if (side == Side.RIGHT)
            rightFakeLoadingPercentage = 0;
    }

    /**
     * Unregisters exactly the listener objects onShow registered, on the same fields. A missing
     * pair would leave a callback firing into a hidden screen.
     */
    @Override
    public void onHide() {

        viewModel.getLeftStatus().removeOnPropertyChangedCallback(updateStateListener);
        viewModel.getRightStatus().removeOnPropertyChangedCallback(updateStateListener);

        viewModel.getUpdateState().removeOnPropertyChangedCallback(batteryListener);

        viewModel.getConnectionState().removeOnPropertyChangedCallback(connectionStateListener);

        viewModel.getLeftDeviceInfo().removeOnPropertyChangedCallback(leftPhaseListener);
        viewModel.getRightDeviceInfo().removeOnPropertyChangedCallback(rightPhaseListener);

        viewModel.isLeftConnected().removeOnPropertyChangedCallback(progressBarVisibilityListener);
        viewModel.isRightConnected().removeOnPropertyChangedCallback(leftPhaseUpdateListener);

        // Pause running simulations; onShow resumes them from the kept percentage.
        getHandler(Side.LEFT).removeCallbacks(getFakeLoadingTask(Side.LEFT));
        // The percentages are kept, so onShow restarts each paused simulation where it stopped.
        getHandler(Side.RIGHT).removeCallbacks(getFakeLoadingTask(Side.RIGHT));

        // An idle analytics event is sent on every hide, whatever the update state.
        sendIdleTrackingEvent();
    }

    /**
     * Based on current ConnectionState updates Progress bars and their labels visibility.
     */
    private void updateProgressBarsVisibility(ConnectionState2 connectionState) {

        // Each label always takes the same visibility as its bar.
        LogDispatcher.debug(TAG, "updateProgressBarsVisibility()");

        final int leftVisibility = getVisibilityBySide(connectionState, Side.LEFT);
        final int rightVisibility = getVisibilityBySide(connectionState, Side.RIGHT);

        leftProgressBar.setVisibility(leftVisibility);
        leftProgressText.setVisibility(leftVisibility);

        rightProgressBar.setVisibility(rightVisibility);
        rightProgressText.setVisibility(rightVisibility);
    }

    /**
     * Return matching visibility value to be set to UI component by side.
     */
    private int getVisibilityBySide(ConnectionState2 connectionState, Side side) {

        // Example: with RightOfOne, the RIGHT side is VISIBLE when its aid is active and needs an
        // update; the LEFT side falls back to getFakeLoadingVisibility. TwoOfTwo shows both bars
        // unconditionally. A null state throws in the switch.
        HearingAidDevice mDevice = DorneviaApp.getInstance().getHearingAidService().getHaDeviceService().getDevice(side);

        boolean needsUpdate = DeviceUtils.isActive(mDevice) && DeviceUpdater.companion.isDeviceUpdateRequired(mDevice);

        switch (connectionState) {
            case RightOfOne:
            case RightOfTwo:
                return side != Side.RIGHT || !needsUpdate ? getFakeLoadingVisibility(side) : View.VISIBLE;
            case LeftOfOne:
            case LeftOfTwo:
                return side != Side.LEFT || !needsUpdate ? getFakeLoadingVisibility(side) : View.VISIBLE;
            case TwoOfTwo:
                return View.VISIBLE;
            default:
                return getFakeLoadingVisibility(side);
        }
    }

    /**
     * In case of reboot, decide whether firmware installation progress bar should be visible or not, based on the phase's fake loading flag.
     */
    private int getFakeLoadingVisibility(Side side) {

        // An active aid that needs no update hides its bar. Any other aid, including an inactive
        // one, shows its bar only while its current device-info phase has the fake-loading flag.
        // Both sides' device info must be non-null, because both are read.
        HearingAidDevice device = DorneviaApp.getInstance().getHearingAidService().getHaDeviceService().getDevice(side);

        boolean needNotUpdate = DeviceUtils.isActive(device) && !DeviceUpdater.companion.isDeviceUpdateRequired(device);

        if (needNotUpdate)
            return View.GONE;

        final UpdatePhase leftRebootPhase = ((DeviceInfo) viewModel.getLeftDeviceInfo().get()).getPhase();
        final UpdatePhase rightRebootPhase = ((DeviceInfo) viewModel.getRightDeviceInfo().get()).getPhase();

        return side == Side.LEFT ? (leftRebootPhase.getFakeLoading() ? View.VISIBLE : View.GONE)
                : (side == Side.RIGHT
                ? (rightRebootPhase.getFakeLoading() ? View.VISIBLE : View.GONE)
                : View.GONE);
    }

    /**
     * Handles the update status of a single side (e.g LEFT/RIGHT).
     */
    private void handleUpdateStatus(ChannelSetting channelSetting, Side side) {

        // Used only for single-aid connections. Progress dismisses any dialog, including a battery
        // or retry dialog. A failure reports the phase and shows the blocking retry dialog. IDLE
        // lifts the block. Success schedules navigation 100 ms ahead, so the flag below is set
        // before the navigation runs.
        switch (channelSetting) {
            case WRITE_PROGRESS:
                dismissDialog();
                updateProgressBar(viewModel.getConnectionStateValue(), side);
                break;
            case WRITE_FAILED:
            case NOT_READY:
                sendPhaseFailedTrackingEvent(viewModel.getConnectionStateValue());
                showRetryDialog();
                break;
            case IDLE:
                idle = true;
                updateBlocked.set(false);
                break;
            case SUCCEEDED:
                navigateAfterUpdate();
                updateSucceeded = true;
                break;
            default:
                break;
        }

    }

    /**
     * Based on ConnectionState initiate view
     */
    private void initViewDual2(ConnectionState2 connectionState, ChannelSetting leftChannelUpdateStatus) {

        /* Set User View for One HA connected */
        if (ConnectionState2.LeftOfOne.equals(connectionState) || ConnectionState2.RightOfOne.equals(connectionState)) {

            // The status passed in is the changed side's value. For a single aid, the side comes
            // from the connection state, not from the field that changed.
            handleUpdateStatus(leftChannelUpdateStatus, ConnectionState2.LeftOfOne.equals(connectionState) ? Side.LEFT : Side.RIGHT);

            /* Set UserView for Two HAs connected */
        } else {

            updateDualViewState(leftChannelUpdateStatus, connectionState);
        }
    }

    /**
     * Updates the dual user view based on the connection status.
     */
    private void updateDualViewState(ChannelSetting currentChannelUpdateStatus, ConnectionState2 connectionState) {

        // Both statuses must be non-null, because the log lines below dereference them. The other
        // status is right when left equals the current one, otherwise left. Example: left
        // WRITE_PROGRESS, right SUCCEEDED, current SUCCEEDED gives other = WRITE_PROGRESS. When
        // both match, other is simply the right one.
        final ChannelSetting leftChannelUpdateStatus = viewModel.getLeftStatus().get();
        final ChannelSetting rightChannelUpdateStatus = viewModel.getRightStatus().get();

        final ChannelSetting otherChannelUpdatestatus = leftChannelUpdateStatus.equals(currentChannelUpdateStatus) ? rightChannelUpdateStatus : leftChannelUpdateStatus;

        LogDispatcher.verbose(TAG, "initViewDual() LeftUpdateStatus: " + leftChannelUpdateStatus.name());
        LogDispatcher.verbose(TAG, "initViewDual() RightUpdateStatus: " + rightChannelUpdateStatus.name());

        if (otherChannelUpdatestatus == null) return;

        if (currentChannelUpdateStatus.equals(ChannelSetting.IDLE) && otherChannelUpdatestatus.equals(ChannelSetting.IDLE)) {

            if (idle) return;

            idle = true;

            // unlock for receiving update statuses
            updateBlocked.set(false);
        } else if (currentChannelUpdateStatus.equals(ChannelSetting.WRITE_PROGRESS) &&
                (otherChannelUpdatestatus.equals(ChannelSetting.WRITE_PROGRESS) || otherChannelUpdatestatus.equals(ChannelSetting.SUCCEEDED) || otherChannelUpdatestatus.equals(ChannelSetting.IDLE))) {

            // Progress on one side, with the other side in progress, succeeded or idle, refreshes
            // the bars that the connection state covers. Single-aid states fall to default,
            // because handleUpdateStatus serves them.
            idle = false;

            switch (connectionState) {

                // update one side
                case LeftOfTwo:

                    updateProgressBar(connectionState, Side.LEFT);

                    break;
                case RightOfTwo:

                    updateProgressBar(connectionState, Side.RIGHT);

                    break;
                // update both sides
                case TwoOfTwo:

                    updateProgressBar(connectionState, Side.LEFT);
                    updateProgressBar(connectionState, Side.RIGHT);

                    break;
                default:
                    break;
            }
        } else if (currentChannelUpdateStatus.equals(ChannelSetting.NOT_READY) || currentChannelUpdateStatus.equals(ChannelSetting.WRITE_FAILED)) {

            // Clearing idle lets a later pair of IDLE statuses lift the block that showRetryDialog
            // sets.
            idle = false;

            sendPhaseFailedTrackingEvent(connectionState);

            showRetryDialog();
        } else {

            // Any remaining status, such as SUCCEEDED, navigates only when every covered side has
            // succeeded and FirmwarePhaseManager allows its current phase. Example: TwoOfTwo with
            // current SUCCEEDED and other WRITE_PROGRESS does nothing and waits for the next
            // change.
            boolean navigate = false;

            switch (connectionState) {

                // update one side
                case LeftOfTwo:
                case RightOfTwo:
                    Side side = connectionState.equals(ConnectionState2.LeftOfTwo)
                            ? Side.LEFT : Side.RIGHT;
                    if (currentChannelUpdateStatus.equals(ChannelSetting.SUCCEEDED) && FirmwarePhaseManager.isCurrentPhaseAllowed(side)) {
                        navigate = true;
                    }
                    break;

                // update both sides
                case TwoOfTwo:

                    boolean isLeftAllowed = FirmwarePhaseManager.isCurrentPhaseAllowed(Side.LEFT);
                    boolean isRightAllowed = FirmwarePhaseManager.isCurrentPhaseAllowed(Side.RIGHT);
                    boolean isUpdatePhaseAllowed = isLeftAllowed && isRightAllowed;

                    if (currentChannelUpdateStatus.equals(ChannelSetting.SUCCEEDED) && otherChannelUpdatestatus.equals(ChannelSetting.SUCCEEDED) && isUpdatePhaseAllowed) {
                        navigate = true;
                    }
                    break;

                default:
                    break;
            }

            if (navigate) {

                idle = false;

                updateSucceeded = true;

                // after the update of all active channels has succeeded navigate away
                navigateAfterUpdate();
            }
        }
    }

    /**
     * Refreshes the firmware installation progress bar of a side from the current device info.
     */
    private void updateProgressBar(@Nullable ConnectionState2 connectionState, Side side) {

        // Starts from the bars' own phase and progress, then overwrites them from device info for
        // the sides the connection state covers. A null state, or a side not covered, re-applies
        // the bar's current values. Example: RightOfTwo with side LEFT keeps the left bar's
        // values.
        UpdatePhase leftRebootPhase = leftProgressBar.getCurrentPhase(),
                rightRebootPhase = rightProgressBar.getCurrentPhase();

        double leftProgress = leftProgressBar.getProgress(),
                rightProgress = rightProgressBar.getProgress();

        if (connectionState != null) {
            switch (connectionState) {
                case LeftOfOne:
                case LeftOfTwo:

                    leftRebootPhase = ((DeviceInfo) viewModel.getLeftDeviceInfo().get()).getPhase();
                    leftProgress = ((DeviceInfo) viewModel.getLeftDeviceInfo().get()).getPercentage();

                    break;
                case RightOfOne:
                case RightOfTwo:

                    rightRebootPhase = ((DeviceInfo) viewModel.getRightDeviceInfo().get()).getPhase();
                    rightProgress = ((DeviceInfo) viewModel.getRightDeviceInfo().get()).getPercentage();

                    break;
                case TwoOfTwo:

                    leftRebootPhase = ((DeviceInfo) viewModel.getLeftDeviceInfo().get()).getPhase();
                    leftProgress = ((DeviceInfo) viewModel.getLeftDeviceInfo().get()).getPercentage();

                    rightRebootPhase = ((DeviceInfo) viewModel.getRightDeviceInfo().get()).getPhase();
                    rightProgress = ((DeviceInfo) viewModel.getRightDeviceInfo().get()).getPercentage();

                    break;
            }
        }

        if (side == Side.LEFT) {
            updateBarProgress(Side.LEFT, leftRebootPhase, leftProgress, leftProgressBar, leftFakeLoadingPercentage);
        } else {
            updateBarProgress(Side.RIGHT, rightRebootPhase, rightProgress, rightProgressBar, rightFakeLoadingPercentage);
        }

        updateProgressTexts();
    }

    /**
     * An active aid needing no update is pinned at 100. Otherwise, a fake-loading phase with no
     * run starts one, and one already running is left to drive the bar. A normal phase after a run
     * stops it and completes the bar at 100 for that phase. A normal phase with no run shows the
     * real percentage.
     */
    private void updateBarProgress(Side side, UpdatePhase rebootPhase, double progress, FirmwareUpdateBar progressbar, int fakeLoadingPercentage) {

        HearingAidDevice deviceBySide = DorneviaApp.getInstance().getHearingAidService().getHaDeviceService().getDevice(side);

        boolean needNotUpdate = DeviceUtils.isActive(deviceBySide) && !DeviceUpdater.companion.isDeviceUpdateRequired(deviceBySide);

        if (needNotUpdate) {
            progressbar.setProgress(100);
            progressbar.setDecimalProgress(100d);
        } else {
            if (rebootPhase.getFakeLoading() && fakeLoadingPercentage == 0) {
                startFakeLoading(side);
            } else if (!rebootPhase.getFakeLoading()) {
                if (fakeLoadingPercentage != 0) {
                    stopFakeLoading(side);
                    progressbar.onProgressChanged(rebootPhase, 100d, ((FirmwareUpdaterViewModel) getTarget()).getSlotIndex(rebootPhase, side));
                } else {
                    progressbar.onProgressChanged(rebootPhase, progress, ((FirmwareUpdaterViewModel) getTarget()).getSlotIndex(rebootPhase, side));
                }
            }
        }
    }

    /**
     * Handle phase change for LEFT side
     */
    private void updateLeftPhase(@Nullable ConnectionState2 connectionState) {

        // Acts only in LeftOfOne, LeftOfTwo or TwoOfTwo, and only while the right aid is
        // connected. Otherwise the bar's phase is left untouched.
        UpdatePhase leftRebootPhase = leftProgressBar.getCurrentPhase();

        boolean isUpdateNeeded = false;

        if (connectionState != null) {
            switch (connectionState) {
                case LeftOfOne:
                case LeftOfTwo:
                case TwoOfTwo:

                    LogDispatcher.debug(TAG, "mOnUpdateFWPhaseChanged LeftOfOne || LeftOfTwo");

                    leftRebootPhase = ((DeviceInfo) viewModel.getLeftDeviceInfo().get()).getPhase();

                    isUpdateNeeded = viewModel.isRightConnected().get();

                    break;
            }
        }

        if (isUpdateNeeded) {

            LogDispatcher.verbose(TAG, "updatePhase() | side = LEFT | phase = " + leftRebootPhase);
            ToastUtil.Companion.showToastMessage(viewModel.getBaseContext(),
                    "PHASE UPDATED! \nside = LEFT | phase = " + leftRebootPhase);

            leftProgressBar.onPhaseChanged(leftRebootPhase);
        }
    }

    /**
     * Handle phase change for RIGHT side
     */
    private void updateRightPhase(@Nullable ConnectionState2 connectionState) {

        // Mirrors updateLeftPhase: acts in RightOfOne, RightOfTwo or TwoOfTwo only while the left
        // aid is connected.
        UpdatePhase rightRebootPhase = rightProgressBar.getCurrentPhase();

        boolean isUpdateNeeded = false;

        if (connectionState != null) {
            switch (connectionState) {
                case RightOfOne:
                case RightOfTwo:
                case TwoOfTwo:

                    LogDispatcher.debug(TAG, "mOnUpdateFWPhaseChanged RightOfOne || RightOfTwo");

                    rightRebootPhase = ((DeviceInfo) viewModel.getRightDeviceInfo().get()).getPhase();

                    isUpdateNeeded = viewModel.isLeftConnected().get();

                    break;
            }
        }

        if (isUpdateNeeded) {
            LogDispatcher.verbose(TAG, "updatePhase() | side = RIGHT | phase = " + rightRebootPhase);
            ToastUtil.Companion.showToastMessage(viewModel.getBaseContext(),
                    "PHASE UPDATED! \nside = RIGHT | phase = " + rightRebootPhase);

            rightProgressBar.onPhaseChanged(rightRebootPhase);
        }
    }

    /**
     * Refresh "Left/Right" progress texts with new progress value of registered
     * progress bars
     */
    private void updateProgressTexts() {

        // Locale.US fixes the decimal point and one decimal place. Example: a bar at 12 renders as
        // the left label string followed by ": 12.0%". Both bars and labels must already be found.
        String leftProgress = ": " + String.format(Locale.US, "%.1f%%", leftProgressBar.getDecimalProgress());
        String leftText = context.getString(R.string.general_left).concat(leftProgress);

        String rightProgress = ": " + String.format(Locale.US, "%.1f%%", rightProgressBar.getDecimalProgress());
        String rightText = context.getString(R.string.general_right).concat(rightProgress);

        rightProgressText.setText(rightText);

        leftProgressText.setText(leftText);
    }

    /**
     * Navigates to the next screen after a successful update.
     */
    private void navigateAfterUpdate() {

        // The activity is captured now, but the connection state and the service model are read
        // when the runnable runs 100 ms later. ConnectionStateReceiver picks HOME first, then
        // CONNECTION, else the success screen.
        final BaseActivity activity = (BaseActivity) getFragment().getActivity();

        getContentView().postDelayed(new Runnable() {
            @Override
            public void run() {

                final ConnectionState cs = DorneviaApp.getInstance().getHearingAidService().getHaDeviceService().getModel();

                if (ConnectionStateReceiver.shouldGoHome(connectionState, cs))
                    ((BaseActivity) Objects.requireNonNull(activity)).getConnectionService().navigateTo(activity, Screen.HOME);
                else if (ConnectionStateReceiver.shouldShowConnection(connectionState))
                    ((BaseActivity) Objects.requireNonNull(activity)).getConnectionService().navigateTo(activity, Screen.CONNECTION);
                else
                    ((BaseActivity) Objects.requireNonNull(activity)).getConnectionService().navigateTo(activity, Screen.FIRMWARE_UPDATER_SUCCESS);
            }

        }, 100);
    }

    /**
     * Creates and displays AlertDialog with retry option.
     */
    private void showRetryDialog() {

        // block any received update statuses while retry dialog is shown to user
        updateBlocked.set(true);

        // The block is set before the dialog appears, so no status can dismiss it through
        // handleUpdateStatus in between. The message is body3, a blank line and three bullet
        // lines.
        final Resources res = viewModel.getBaseContext().getResources();

        final String body3 = res.getString(R.string.update_body3);
        final String body4 = DeviceUtil.getBulletLabel(res, R.string.update_body4);
        final String body5 = DeviceUtil.getBulletLabel(res, R.string.update_body5);
        final String body6 = DeviceUtil.getBulletLabel(res, R.string.update_body6);

        final String message = body3 + "\n\n" + body4 + "\n" + body5 + "\n" + body6;

        String title = res.getString(R.string.fwupdate_retry_title);
        String negativeButtonText = res.getString(R.string.fwupdate_retry);

        showActionDialog(title, message, negativeButtonText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // dismiss current dialog
                        dialog.dismiss();
                        // Retry unblocks the statuses and starts the failed update again as the
                        // Update button does.
                        updateBlocked.set(false);
                        // Clearing the block before restarting lets the statuses of the new
                        // attempt reach updateStateListener.
                        viewModel.onUpdateClicked();
                    }
                });
    }

    /**
     * @param dialogTitle                : dialog's title
     * @param dialogMessage              : dialog's message
     * @param positiveButtonText         : positive button
     * @param positiveButtonClickListener : positive button click listener
     */
    private void showActionDialog(@NonNull String dialogTitle,
                                  @NonNull String dialogMessage,
                                  @NonNull String positiveButtonText,
                                  @NonNull DialogInterface.OnClickListener positiveButtonClickListener) {

        // if current dialog is shown - dismiss it
        dismissDialog();

        // The dialog is not cancelable, so only its single button, or replacement by another
        // dialog, closes it. The reference is kept so dismissDialog can close it later.
        dialog = new AlertDialog.Builder(context, R.style.AppTheme_FirmwareUpdater_Dialog)
                .setMessage(dialogMessage)
                .setTitle(dialogTitle)
                .setCancelable(false)
                .setPositiveButton(positiveButtonText, positiveButtonClickListener)
                .create();

        dialog.show();
    }

    /**
     * @param dialogTitle                            : dialog's title
     * @param dialogMessage                          : dialog's message
     * @param dialogCancelListener : dialog's cancel listener
     */
    public void showDialog(@NonNull String dialogTitle,
                           @NonNull String dialogMessage,
                           @Nullable DialogInterface.OnCancelListener dialogCancelListener) {

        // if current dialog is shown - dismiss it
        dismissDialog();

        // The dialog has no buttons and is not cancelable, so the back key does not cancel it. It
        // closes through dismissDialog or replacement, and a cancel listener runs only if code
        // cancels it.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppTheme_FirmwareUpdater_Dialog)
                .setMessage(dialogMessage)
                .setTitle(dialogTitle)
                .setCancelable(false);

        if (dialogCancelListener != null) {
            builder.setOnCancelListener(dialogCancelListener);
        }

        dialog = builder.create();

        dialog.show();
    }

    /**
     * Identify if current Activity dialog is displayed and if so dismiss it.
     */
    private void dismissDialog() {
        // Does nothing when no dialog was built or the tracked one is already hidden.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Send firmware update app idle tracking event.
     */
    private void sendIdleTrackingEvent() {
        // Sent from onHide on every hide.
        LogDispatcher.debug(TAG, "sendAppIdleTrackingEvent() | ");
        AnalyticsEvent.firmwareUpdateAppIdle().send();
    }

    /**
     * Send firmware update failed tracking event.
     */
    private void sendPhaseFailedTrackingEvent(ConnectionState2 connectionState) {

        // Returns before onShow has found the bars. The reported phases come from the bars, not
        // from device info. A null state sends nothing, and for TwoOfTwo both names are sent while
        // the logged phase name stays empty.
        if (leftProgressBar == null || rightProgressBar == null) return;

        String phaseName = "";
        final UpdatePhase leftRebootPhase = leftProgressBar.getCurrentPhase();
        final UpdatePhase rightRebootPhase = rightProgressBar.getCurrentPhase();

        if (connectionState != null) {
            switch (connectionState) {
                case LeftOfOne:
                case LeftOfTwo:

                    AnalyticsEvent.firmwareUpdateFailedStages(leftRebootPhase.name(), null).send();
                    phaseName = leftRebootPhase.name();

                    break;

                case RightOfOne:
                case RightOfTwo:

                    AnalyticsEvent.firmwareUpdateFailedStages(null, rightRebootPhase.name()).send();
                    phaseName = rightRebootPhase.name();

                    break;

                case TwoOfTwo:

                    AnalyticsEvent.firmwareUpdateFailedStages(leftRebootPhase.name(), rightRebootPhase.name()).send();

                    break;
            }

            LogDispatcher.debug(TAG, "sendPhaseFailedTrackingEvent() | connectionState = "
                    + connectionState.name()
                    + "; phaseName = "
                    + phaseName);
        }
    }

    /**
     * Hands each non-null status to initViewDual2 together with the cached connection state. That
     * cache must be non-null, because the log line calls name() on it.
     */
    private final ObservableFieldCallback updateStateListener = new ObservableFieldCallback<ChannelSetting>() {
        @Override
        public void onFieldChanged(ObservableField<ChannelSetting> observableField) {

            // Status changes are dropped while the retry dialog is up. The flag is cleared again
            // by Retry or when an IDLE status arrives, through handleUpdateStatus or updateDualViewState.
            if (updateBlocked.get()) {
                LogDispatcher.verbose(TAG, "onFirmwareUpdateStateChange() BLOCKED!");
                return;
            }

            ChannelSetting channelSetting = observableField.get();

            if (channelSetting == null){
                return;
            }

            LogDispatcher.verbose(TAG, "onFirmwareUpdateStateChange() " + channelSetting.name() + " ConnectionState: " + connectionState.name());

            FirmwareUpdatePresenter.this.initViewDual2(connectionState, channelSetting);
        }
    };

    /**
     * A single aid compares only its own level against FULL: below it, a buttonless low-battery
     * dialog appears; otherwise the dialog is dismissed unless a retry is pending, and a pending
     * update refreshes that side's bar. Two aids get a title naming both, right or left. Showing a
     * battery dialog replaces any retry dialog, while updateBlocked keeps its value.
     */
    private final ObservableFieldCallback batteryListener = new ObservableFieldCallback<ConnectionState2>() {
        @Override
        public void onFieldChanged(ObservableField<ConnectionState2> observableField) {

            if (updateSucceeded) {
                return;
            }

            if (viewModel.getUpdateState().get() == null || viewModel.getConnectionState().get() == null) {
                return;
            }

            final FirmwareUpdaterActivity.BatteryLevels levels = viewModel.getUpdateState().get();
            final ConnectionState2 connectionState = viewModel.getConnectionState().get();

            Side batterySide;
            String dialog_title;
            String body;

            switch (connectionState) {
                case RightOfOne:
                case LeftOfOne:

                    // Only the connected aid's level counts; the other side holds a default.
                    if ((connectionState == ConnectionState2.LeftOfOne ? levels.leftLevel : levels.rightLevel) < BatteryStatus.FULL.getValue()) {

                        dialog_title = context.getString(R.string.fwupdate_battery_low);
                        body = context.getString(R.string.fwupdate_battery_text);

                        showDialog(dialog_title, body, null);
                    } else {
                        // Skipping the dismiss while blocked keeps the retry dialog on screen when
                        // battery levels recover.
                        if (!updateBlocked.get())
                            dismissDialog();
                        if (viewModel.isUpdatePending()) {

                            batterySide = connectionState == ConnectionState2.LeftOfOne
                                    ? Side.LEFT : Side.RIGHT;

                            updateProgressBar(connectionState, batterySide);
                        }
                    }

                    break;
                default:

                    if (levels.rightLevel < BatteryStatus.FULL.getValue() && levels.leftLevel < BatteryStatus.FULL.getValue()) {

                        dialog_title = context.getString(R.string.fwupdate_battery_low) + " - " + context.getString(R.string.fwupdate_both);

                        body = context.getString(R.string.fwupdate_battery_text);

                        showDialog(dialog_title, body, null);
                    } else if (levels.rightLevel < BatteryStatus.FULL.getValue()) {

                        dialog_title = context.getString(R.string.fwupdate_battery_low) + " - " + context.getString(R.string.general_right);

                        body = context.getString(R.string.fwupdate_battery_text);

                        showDialog(dialog_title, body, null);
                    } else if (levels.leftLevel < BatteryStatus.FULL.getValue()) {

                        dialog_title = context.getString(R.string.fwupdate_battery_low) + " - " + context.getString(R.string.general_left);

                        body = context.getString(R.string.fwupdate_battery_text);

                        showDialog(dialog_title, body, null);
                    } else if (!updateBlocked.get() && viewModel.isUpdatePending()) {

                        // With both levels fine and an update pending, only the visibility of the
                        // two-aid states is refreshed; single-aid states were handled above.
                        if (connectionState.equals(ConnectionState2.TwoOfTwo)
                                || connectionState.equals(ConnectionState2.LeftOfTwo)
                                || connectionState.equals(ConnectionState2.RightOfTwo)) {

                            updateProgressBarsVisibility(connectionState);
                        }
                    } else if (!updateBlocked.get()) {
                        // When isUpdatePending returns false and updates are not blocked, an IDLE
                        // status is replayed through the dual view. This unlocks updates if the
                        // other side is idle too.
                        updateDualViewState(ChannelSetting.IDLE, connectionState);
                    }

                    break;
            }
        }
    };

      /**
     * Phase change for {@link Side#LEFT} triggered by phaseListener updates the
     * FirmwareUpdateBar.
     */
    private Observable.OnPropertyChangedCallback leftPhaseListener = new Observable.OnPropertyChangedCallback() {
        // While blocked, each device-info change is reported as a failure and dropped instead of
        // moving the left bar.
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {

            if (updateBlocked.get()) {
                AnalyticsEvent.firmwareUpdateFailed().send();
                sendPhaseFailedTrackingEvent(viewModel.getConnectionStateValue());
                return;
            }

            ConnectionState2 connectionState = viewModel.getConnectionStateValue();

            updateProgressBar(connectionState, Side.LEFT);
        }
    };

    /**
     * Phase change for {@link Side#RIGHT} triggered by phaseListener updates the
     * FirmwareUpdateBar.
     */
    private Observable.OnPropertyChangedCallback rightPhaseListener = new Observable.OnPropertyChangedCallback() {
        // Same as the left listener: blocked changes are reported as failures; otherwise the right
        // bar is refreshed from the current connection state.
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {

            if (updateBlocked.get()) {
                AnalyticsEvent.firmwareUpdateFailed().send();
                sendPhaseFailedTrackingEvent(viewModel.getConnectionStateValue());
                return;
            }

            ConnectionState2 connectionState = viewModel.getConnectionStateValue();

            updateProgressBar(connectionState, Side.RIGHT);
        }
    };

    /**
     * Right phase change triggered by progressBarVisibilityListener updates the
     * RIGHT side FirmwareUpdateBar.phase.
     */
    private Observable.OnPropertyChangedCallback progressBarVisibilityListener = new Observable.OnPropertyChangedCallback() {
        // Registered on the left-connected flag. It calls updateRightPhase, which needs that flag
        // to be true.
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {

            if (updateBlocked.get()) {
                AnalyticsEvent.firmwareUpdateFailed().send();
                sendPhaseFailedTrackingEvent(viewModel.getConnectionStateValue());
                return;
            }

            ConnectionState2 connectionState = viewModel.getConnectionStateValue();

            updateRightPhase(connectionState);
        }
    };

    /**
     * Left phase change triggered by leftPhaseUpdateListener updates the
     * LEFT side FirmwareUpdateBar.phase.
     */
    private Observable.OnPropertyChangedCallback leftPhaseUpdateListener = new Observable.OnPropertyChangedCallback() {
        // Registered on the right-connected flag. It calls updateLeftPhase, which needs that flag
        // to be true.
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {

            if (updateBlocked.get()) {
                AnalyticsEvent.firmwareUpdateFailed().send();
                sendPhaseFailedTrackingEvent(viewModel.getConnectionStateValue());
                return;
            }

            ConnectionState2 connectionState = viewModel.getConnectionStateValue();

            updateLeftPhase(connectionState);
        }
    };

    /**
     * Invoked when the connection state changes; refreshes the progress bars
     * and their visibility.
     */
    private final ObservableFieldCallback<ConnectionState2> connectionStateListener = new ObservableFieldCallback<ConnectionState2>() {
        // The cache is updated first, because the later steps pass it on and the status listener
        // and delayed navigation read it. Bars in a reboot phase keep their values, then each
        // visible, incomplete bar retries its phase-count setup.
        @Override
        public void onFieldChanged(ObservableField<ConnectionState2> observableField) {

            connectionState = observableField.get();

            updateProgressBarsVisibility(connectionState);

            if (!isRebootPhase(Side.LEFT))
                updateProgressBar(connectionState, Side.LEFT);
            if (!isRebootPhase(Side.RIGHT))
                updateProgressBar(connectionState, Side.RIGHT);

            updateFirmwareProgressBarBySide(connectionState, Side.LEFT);
            updateFirmwareProgressBarBySide(connectionState, Side.RIGHT);
        }
    };

    /**
     * Any side other than RIGHT maps to the left bar, handler or task in these helpers.
     */
    private FirmwareUpdateBar getProgressBar(Side side) {
        return (side == Side.RIGHT) ? rightProgressBar : leftProgressBar;
    }

    private Handler getHandler(Side side) {
        return (side == Side.RIGHT) ? rightHandler : leftHandler;
    }

    /**
     * Called only from setProgressBarBySide, on the first phase assignment; the runnable captures
     * the handler, the bar and the side as they are then.
     */
    private void initFakeLoadingTask(Side side) {
        if (side == Side.RIGHT) {
            rightFakeLoadingTask = createFakeLoadingRunnable(getHandler(side), getProgressBar(side), side);
        } else {
            leftFakeLoadingTask = createFakeLoadingRunnable(getHandler(side), getProgressBar(side), side);
        }
    }

    private Runnable getFakeLoadingTask(Side side) {
        return (side == Side.RIGHT) ? rightFakeLoadingTask : leftFakeLoadingTask;
    }

    /**
     * Checks the phase the bar shows, not the phase in the device info.
     */
    private boolean isRebootPhase(Side side) {

        return getProgressBar(side).getCurrentPhase() == UpdatePhase.REBOOT_1 ||
                getProgressBar(side).getCurrentPhase() == UpdatePhase.REBOOT_2;
    }
}
