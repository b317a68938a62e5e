/*
 * Hosts a feature screen and mirrors hearing-aid state into observable fields that the screen's
 * views bind to. onCreate seeds the volumes and the selected program, then attaches the screen
 * named by the "ScreenExtra" intent extra. onStart adds listener objects to the device connection
 * when the screen needs a connection, and onStop removes them again. onResume registers a
 * broadcast receiver and asks the connection to re-deliver fine-tuning and volume values; onPause
 * unregisters the receiver. The inner listener classes write incoming values into the fields,
 * while FeaturesScreen calls from the views go out to the connection or the device manager.
 */
package com.dornevia.falcon.features;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ObservableField;

import com.dornevia.android.util.log.LogDispatcher;
import com.dornevia.dua.R;
import com.dornevia.falcon.BaseHearingAidActivity;
import com.dornevia.falcon.LifecycleListener;
import com.dornevia.falcon.DorneviaApp;
import com.dornevia.falcon.analytics.AnalyticsEvent;
import com.dornevia.falcon.controls.dialogs.DemoModeExitDialog;
import com.dornevia.falcon.controls.dialogs.GeofenceDialog;
import com.dornevia.falcon.controls.dialogs.SearchingForHearingAidDialog;
import com.dornevia.falcon.devmenu.DeveloperMenu;
import com.dornevia.falcon.feature.NavigationHandle;
import com.dornevia.falcon.feature.Screen;
import com.dornevia.falcon.home.SoundMixerListener;
import com.dornevia.falcon.interactivepersonalization.ipparent.IpStorage;
import com.dornevia.falcon.model.ProfileValues;
import com.dornevia.falcon.service.hearigaids.DeviceManager;
import com.dornevia.falcon.service.hearigaids.HearingAidListeners;
import com.dornevia.falcon.service.hearigaids.HearingAidProgram;
import com.dornevia.falcon.service.hearigaids.change.MixerSettings;
import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState2;
import com.dornevia.falcon.service.hearigaids.config.side.Side;
import com.dornevia.falcon.service.hearigaids.status.DeviceSettings;

import java.util.Arrays;
import java.util.List;

public class FeaturesActivity extends BaseHearingAidActivity implements LifecycleListener, FeaturesScreen {

    private static final String TAG3 = "FeaturesActivity";
    /**
     * Each listener is created once per activity, so the same instances are passed to the add
     * calls in onStart and the remove calls in onStop.
     */
    private final VolumeListener volumeCallback = new VolumeListener();
    private final ProgramListener connectionCallback = new ProgramListener();
    private final FinetuningListener finetuningCallback = new FinetuningListener();
    private final SettingListener sliderCallback = new SettingListener();
    private final RangeListener rangeCallback = new RangeListener();
    private final ReadyListener readyCallback = new ReadyListener();
    private final StateListener stateCallback = new StateListener();
    private final StreamingListener streamingCallback = new StreamingListener();
    /**
     * Seeded from the device manager in onCreate, then updated by setSideVolume whenever
     * VolumeListener reports a change or read.
     */
    private final ObservableField<Integer> leftVolume = new ObservableField<>();
    private final ObservableField<Integer> rightVolume = new ObservableField<>();
    /**
     * Starts at 0 in onCreate and is recomputed from every program list in onPhaseItems as the
     * number of custom programs.
     */
    private final ObservableField<Integer> personalProgramCount = new ObservableField<>();
    /**
     * These four per-side fields are written only by RangeListener: the position goes into the
     * Value field and the range into the SecondValue field.
     */
    private final ObservableField<Integer> leftValue = new ObservableField<>();
    private final ObservableField<Integer> rightValue = new ObservableField<>();
    private final ObservableField<Integer> leftSecondValue = new ObservableField<>();
    private final ObservableField<Integer> rightSecondValue = new ObservableField<>();
    private final ObservableField<DeviceSettings> programState = new ObservableField<>();
    /**
     * Stays null until ReadyListener fires; this class only ever sets it to true.
     */
    private final ObservableField<Boolean> connectionReady = new ObservableField<>();
    /**
     * Fetched in onCreate and fetched again in every onStart, so onResume and onPause use the
     * instance from the latest start.
     */
    private DeviceManager deviceManager;
    private IpStorage personalizationHelper;
    private NavigationHandle screenHandle;
    private Screen screen;
    private SoundMixerListener homeView;
    /**
     * Null until onStart assigns it, and it may stay null; the lifecycle methods skip all listener
     * work in that case.
     */
    private HearingAidListeners service = null;
    /**
     * A new receiver is created in each onResume and unregistered in the matching onPause.
     */
    private ScreenReceiver screenReceiver;

    @Override
    public void onCreate(final Bundle icicle) {

        super.onCreate(icicle);

        final Intent intent = getIntent();

        // Work continues only while the application singleton reports a pending state; otherwise
        // the activity closes at once. onResume and onPause test the same flag before touching
        // receivers.
        if (!DorneviaApp.getInstance().isPending()) {
            finish();
            return;
        }

        if (DorneviaApp.getInstance().isReady()) {
            setTheme(R.style.AppTheme);
        }

        // The extra holds an enum constant name. Screen.valueOf throws IllegalArgumentException
        // when the name matches no constant, and screen keeps its previous value when the extra is
        // absent.
        if (intent.hasExtra("ScreenExtra")) {
            screen = Screen.valueOf(intent.getStringExtra("ScreenExtra"));
        }

        personalizationHelper = new IpStorage(this);
        deviceManager = DorneviaApp.getInstance().getHearingAidService().getHaDeviceService();

        leftVolume.set(deviceManager.getVolume(Side.LEFT));
        rightVolume.set(deviceManager.getVolume(Side.RIGHT));

        // The handle returned here is used later to register and unregister in onResume and
        // onPause, and to detach in onDestroy.
        screenHandle = connectionService.attach(this, screen);
        // getCurrentVolume returns the current program. When it returns null, the selected-program
        // field keeps whatever it already held.
        final HearingAidProgram currentProgram = deviceManager.getCurrentVolume();

        if (currentProgram != null) {
            getSelectedProgram().set(currentProgram);
        }

        personalProgramCount.set(0);
    }

    @Override
    protected void applyToolbarInset() {

        super.applyToolbarInset();
        final Toolbar toolbar = findViewById(R.id.toolbar);
        final View placeHolder = findViewById(R.id.placeholder);

        if (toolbar != null && placeHolder != null) {

            // Adds the toolbar's layout height to the placeholder's top padding and keeps the
            // other three paddings, so the content starts below the toolbar. For example, a top
            // padding of 16 with a toolbar height of 56 gives 72.
            placeHolder.setPadding(placeHolder.getPaddingLeft(),
                    placeHolder.getPaddingTop() + toolbar.getLayoutParams().height,
                    placeHolder.getPaddingRight(), placeHolder.getPaddingBottom());
        }
    }

    @Override
    protected void onStart() {

        super.onStart();

        // Both references are read again on every start rather than reused from onCreate.
        service = getHearingAidService().getDeviceConnection();
        deviceManager = getHearingAidService().getHaDeviceService();

        if (service != null) {

            final ConnectionState2 connectionState = service.getConnectionType();
            // The current connection state is pushed to the screen before any listener is added.
            onConnectionStateChanged(screen, connectionState);

            // onStop applies the same check, so listeners are removed only for screens that added
            // them.
            if (screen.connectionShouldBeEstablished()) {

                // The values are refreshed first, then the five listeners are added; volume events
                // arrive through volumeCallback and through connectionCallback, which forwards to
                // it.
                refreshFromService();
                service.addPhaseListener(connectionCallback);
                service.addArrayListener(finetuningCallback);
                service.addConnectionListener(volumeCallback);
                service.addIntListener(sliderCallback);
                service.addActionListener(readyCallback);
            }
        }
    }

    @Override
    protected void onResume() {

        super.onResume();

        if (!DorneviaApp.getInstance().isPending()) {
            return;
        }

        // This runs under the same pending check that onPause uses to unregister, so each
        // registration made here has a matching release there.
        connectionService.registerReceiver(screenHandle);
        screenReceiver = new ScreenReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ActionConnected");
        intentFilter.addAction("ActionVolumeChanged");
        // RECEIVER_NOT_EXPORTED means only broadcasts sent from this app reach the receiver.
        registerReceiver(screenReceiver, intentFilter, RECEIVER_NOT_EXPORTED);

        if (service != null) {

            // Asks the connection to deliver the current fine-tuning and volume values through the
            // listeners, so the fields hold current values after a resume.
            if (screen.connectionShouldBeEstablished()) {
                service.notifyArray(finetuningCallback);
                service.notifyConnection(volumeCallback);
            }

            // The state listener is added here for every screen, unlike the listeners added in
            // onStart.
            service.addConnectionStateListener(stateCallback);
        }

        if (deviceManager != null) {
            // The streaming listener is handed to the device manager here, and onPause calls
            // shutdown on that same manager.
            deviceManager.applyMixer(streamingCallback);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        // The developer menu entries are added only when the app reports ready.
        if (DorneviaApp.getInstance().isReady()) {
            DeveloperMenu.createMenu(this, getMenuInflater(), menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onPause() {

        super.onPause();

        if (DorneviaApp.getInstance().isPending()) {

            connectionService.unregisterReceiver(screenHandle);
            unregisterReceiver(screenReceiver);
        }

        if (deviceManager != null) {
            deviceManager.shutdown();
        }
    }

    @Override
    protected void onStop() {

        super.onStop();

        // Mirrors the registration block in onStart and removes the same five listener instances.
        if (screen.connectionShouldBeEstablished()) {

            if (service != null) {

                service.removePhaseListener(connectionCallback);
                service.removeArrayListener(finetuningCallback);
                service.removeConnectionListener(volumeCallback);
                service.removeIntListener(sliderCallback);
                service.removeActionListener(readyCallback);
            }
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Releases the handle obtained from attach in onCreate.
        connectionService.detach(screenHandle);
    }

    @Override
    public ObservableField<HearingAidProgram> getSelectedProgram() {
        // Returns the selected-device field held by the base class. onCreate and
        // onSelectedProgramChanged write to it.
        return getSelectedDeviceField();
    }

    @Override
    public ObservableField<ConnectionState2> getConnectionState() {
        // This base-class field is written by StateListener and by ScreenReceiver.
        return connectionState2;
    }

    @Override
    public ObservableField<ProfileValues> getFinetuning() {
        return deviceInfo;
    }

    @Override
    public ObservableField<Integer> getSettingValue() {
        // Returns the base-class volumeMax field. SettingListener writes to it, and it also
        // receives profile indexes forwarded from ProgramListener.onPhaseIndex.
        return volumeMax;
    }

    @Override
    public ObservableField<DeviceSettings> getProgramSetting() {
        return programState;
    }

    @Override
    public ObservableField<Boolean> getConnectionReady() {
        return connectionReady;
    }

    @Override
    public ObservableField<List<HearingAidProgram>> getProgramList() {
        return getDevicesField();
    }

    @Override
    public ObservableField<Integer> getLeftVolume() {
        return leftVolume;
    }

    @Override
    public ObservableField<Integer> getRightVolume() {
        return rightVolume;
    }

    @Override
    public ObservableField<Boolean> getLeftEnabled() {
        // Returns the base-class leftMuted field, which VolumeListener updates through
        // changeMuted.
        return leftMuted;
    }

    @Override
    public ObservableField<Boolean> getRightEnabled() {
        return rightMuted;
    }

    @Override
    public ObservableField<Integer> getLeftValue() {
        return leftValue;
    }

    @Override
    public ObservableField<Integer> getRightValue() {
        return rightValue;
    }

    @Override
    public ObservableField<Integer> getLeftSecondValue() {
        return leftSecondValue;
    }

    @Override
    public ObservableField<Integer> getRightSecondValue() {
        return rightSecondValue;
    }

    @Override
    public void applyVolume(Side side, int lMicVolume, int rMicVolume, boolean animate) {
        // Forwards to the connection's updatePhase. changeVolume3 passes -1 for a side it is not
        // changing.
        service.updatePhase(side, lMicVolume, rMicVolume, animate);
    }

    @Override
    public void changeVolume3(int lMicVolume, int rMicVolume, boolean onTouch) {
        // Picks the target from the current connection state. For example, RightOfOne with (5, 7)
        // calls applyVolume(RIGHT, -1, 7), and TwoOfTwo sends both values. Any other state sends
        // nothing.
        switch (connectionState2.get()) {
            case LeftOfTwo:
            case LeftOfOne:
                applyVolume(Side.LEFT, lMicVolume, -1, onTouch);
                break;
            case RightOfTwo:
            case RightOfOne:
                applyVolume(Side.RIGHT, -1, rMicVolume, onTouch);
                break;
            case TwoOfTwo:
                applyVolume(Side.BOTH, lMicVolume, rMicVolume, onTouch);
                break;
            default:
                // do nothing
        }
        // An analytics event is sent only for changes made by touch, even when no volume was sent.
        if (onTouch) {
            AnalyticsEvent.volumeChanged(getHearingAidService().getHaDeviceService().getDevices()).send();
        }
    }

    @Override
    public void setSoundMixerLevel(int level) {
        // The second argument is always true from this entry point.
        deviceManager.setSoundMixerLevel(level, true);
    }

    @Override
    public void setHomeView(SoundMixerListener view) {
        // StreamingListener reads this field; streaming events are ignored while it is null.
        homeView = view;
    }

    @Override
    public void readVolumes() {

        if (service != null) {
            // The requested values come back through volumeCallback, which updates leftVolume and
            // rightVolume.
            service.notifyConnection(volumeCallback);
        }
    }

    @Override
    public void exitDemoMode() {
        getHearingAidService().getHaDeviceService().exitDemoMode();
    }

    @Override
    public void showExitDemoDialog() {
        showDialog(DemoModeExitDialog.newInstanceWithTarget(this));
    }

    @Override
    public void applyProfile(final ProfileValues settings) {

        // The settings are converted with toProfile before they are handed to the device service.
        getHearingAidService()
                .getHaDeviceService()
                .applyFineTuning(settings.toProfile());
    }

    @Override
    public void onBackPressed() {

        // While suspended, Back only notifies the visible-state observers and does nothing else.
        if (getSuspended()) {
            getVisibleState().notifyChange();
            return;
        }

        // The connection service gets the first chance to handle Back; a true result means the
        // event is consumed.
        if (connectionService.goBack(this)) {
            return;
        }

        final HearingAidProgram currentProgram = deviceManager.getCurrentVolume();

        // When the current program is available, or the screen needs no connection, the current
        // screen is applied again and the activity closes. Otherwise the default Back handling
        // runs.
        if ((currentProgram != null && currentProgram.isAvailable())
                || !screen.connectionShouldBeEstablished()) {

            connectionService.reapplyCurrentScreen();
            finish();
            return;
        }
        // When the stored dialog is a SearchingForHearingAidDialog, the default Back handling runs
        // a second time. The dialog reference is cleared in either case.
        super.onBackPressed();
        if (dialog != null && dialog instanceof SearchingForHearingAidDialog) {
            super.onBackPressed();
        }
        dialog = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar home button is treated as Back. Every item returns true, so no selection
        // reaches the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    /**
     * For LEFT only lMicVolume is stored, for RIGHT only rMicVolume, and for BOTH both values are
     * stored.
     */
    private void setSideVolume(final Side side, final int lMicVolume, final int rMicVolume) {

        switch (side) {

            case LEFT:
                leftVolume.set(lMicVolume);
                break;
            case RIGHT:
                rightVolume.set(rMicVolume);
                break;
            case BOTH:
                leftVolume.set(lMicVolume);
                rightVolume.set(rMicVolume);
                break;
            default:
                break;
        }
    }

    @Override
    public void closeAddLocation() {
        LogDispatcher.debug(TAG3, "onAddLocationCreate() | ");
        // Closing the add-location screen is plain Back navigation.
        onBackPressed();
    }

    @Override
    public void registerRangeListener(final Side side) {
        if (service != null) {
            // The same rangeCallback is used for both sides, because it branches on the side
            // itself. Removal needs only the side.
            service.addPositionListener(side, rangeCallback);
        }
    }

    @Override
    public void unregisterRangeListener(final Side side) {
        if (service != null) {
            service.removePositionListener(side);
        }
    }

    @Override
    public void showCantAddLocationDialog() {
        LogDispatcher.debug(TAG3, "showCantAddLocationDialog() | ");
        showDialog(GeofenceDialog.newInstance(this));
    }

    @Override
    public void deletePersonalProgram(final int index) {
        LogDispatcher.debug(TAG3, "deletePersonalProgram(" + index + ")");

        // Look the program up before deleteProgram, because the same index may name a different
        // program afterwards.
        HearingAidProgram deviceProgram = getDevice(index);

        // The stored copy is deleted only when the lookup found a program. The device-side delete
        // by index always runs, and then the activity closes.
        if (deviceProgram != null) {
            DorneviaApp.getInstance().getStorage().deleteProgram(deviceProgram);
        }

        getHearingAidService().getHaDeviceService().deleteProgram(index);
        finish();
    }

    @Override
    public void showScreen(final Screen screen) {
        // The new name is written back into the intent because handleSaveInstanceState and
        // isFindMyHaScreen read the screen from the extra, not from the field.
        getIntent().putExtra("ScreenExtra", screen.name());
        this.screen = screen;
    }

    @Override
    public void updateProgramState(final int index) {

        // The status for the given index is published to the field that getProgramSetting exposes.
        final DeviceSettings status = deviceManager.getSideStatus(index);
        programState.set(status);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // Whether super.onSaveInstanceState runs is decided inside handleSaveInstanceState.
        handleSaveInstanceState(outState);
        LogDispatcher.debug(TAG3, "PERMISSION onSaveInstanceState()");
    }

    /**
     * On Android 6 the super call is skipped for the add location and find-my-hearing-aid screens.
     */
    private void handleSaveInstanceState(final Bundle outState) {
        // The screen is compared by getScreenName, not by enum identity.
        final Screen screen = Screen.valueOf(getIntent().getStringExtra("ScreenExtra"));
        // Both conditions must hold. For example, ADD_LOCATION on API level 23 (VERSION_CODES.M)
        // skips the super call, while the same screen on API level 24 makes it.
        if ((Screen.ADD_LOCATION.getScreenName().equals(screen.getScreenName())
                || isFindMyHaScreen()) && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {

            LogDispatcher.debug(TAG3, "PERMISSION handleSaveInstanceState() | ANDROID 6 don't call super | screen name = " + screen.getScreenName());
            return;
        }
        LogDispatcher.debug(TAG3, "PERMISSION handleSaveInstanceState() | ANDROID 7+ call super | screen name = " + screen.getScreenName());
        super.onSaveInstanceState(outState);
    }

    private boolean isFindMyHaScreen() {
        final Screen screen = Screen.valueOf(getIntent().getStringExtra("ScreenExtra"));
        // Returns true for either of the two find-my-hearing-aid screens.
        return Screen.FIND_MY_HA.getScreenName().equals(screen.getScreenName()) ||
                Screen.FIND_MY_HA_FROM_CONNECTION_SCREEN.getScreenName().equals(screen.getScreenName());
    }

    /**
     * Applies volume events through the base-class changeVolume2 with its volume field, then
     * updates the per-side fields.
     */
    private class VolumeListener implements HearingAidListeners.ConnectionListener {
        @Override
        public void onConnectionIndexChanged(final Side side, final int lMicVolume, final int rMicVolume) {

            LogDispatcher.debug(TAG3, "onVolumeChanged() | (" + side.toString() + ", "
                    + lMicVolume + ", "
                    + rMicVolume + ")");

            changeVolume2(side, lMicVolume, rMicVolume, volume);
            setSideVolume(side, lMicVolume, rMicVolume);
        }

        @Override
        public void onConnectionChanged(final Side side, final boolean muted) {
            changeMuted(side, muted, leftMuted, rightMuted);
        }

        @Override
        public void onConnectionIndexRemoved(final Side side, final int lMicVolume, final int rMicVolume) {

            LogDispatcher.debug(TAG3, "onVolumeRead() | (" + side.toString() + ", "
                    + lMicVolume + ", "
                    + rMicVolume + ")");

            changeVolume2(side, lMicVolume, rMicVolume, volume);
            setSideVolume(side, lMicVolume, rMicVolume);
            // ObservableField.set notifies only when the value differs, so these calls make
            // observers refresh after a read even when the volumes are unchanged.
            leftVolume.notifyChange();
            rightVolume.notifyChange();
        }

        @Override
        public void onConnectionRemoved(final Side side, final boolean muted) {
            // A removed-mute event is handled exactly like a mute change.
            onConnectionChanged(side, muted);
        }
    }

    private class FinetuningListener implements HearingAidListeners.ArrayListener {
        @Override
        public void onFinetuningChanged(final int[] values) {
            LogDispatcher.debug(TAG3, "onFinetuningChanged() | " + Arrays.toString(values));
            // Decodes the raw integer array into ProfileValues for the fine-tuning field.
            deviceInfo.set(ProfileValues.fromEncoded(values));
        }

        @Override
        public void onFinetuningRead(final int[] values) {
            LogDispatcher.debug(TAG3, "onFinetuningRead() | " + Arrays.toString(values));
            onFinetuningChanged(values);
        }
    }

    /**
     * Forwards the four volume and mute events to volumeCallback, profile arrays to
     * finetuningCallback and profile indexes to sliderCallback, so phase events share the same
     * handlers.
     */
    private class ProgramListener implements HearingAidListeners.PhaseListener {
        @Override
        public void onConnectionIndexChanged(final Side side, final int leftVolume, final int rightVolume) {
            volumeCallback.onConnectionIndexChanged(side, leftVolume, rightVolume);
        }

        @Override
        public void onConnectionChanged(final Side side, final boolean selected) {
            volumeCallback.onConnectionChanged(side, selected);
        }

        @Override
        public void onConnectionIndexRemoved(final Side side, final int leftVolume, final int rightVolume) {
            volumeCallback.onConnectionIndexRemoved(side, leftVolume, rightVolume);
        }

        @Override
        public void onConnectionRemoved(final Side side, final boolean selected) {
            volumeCallback.onConnectionRemoved(side, selected);
        }

        @Override
        public void onPhaseItems(final List<HearingAidProgram> programs) {

            LogDispatcher.debug(TAG3, "onProgramListReady() | programs.size() = " + programs.size());

            // For example, a list of 5 programs with 2 custom ones sets the count to 2. The full
            // list is then published unchanged.
            int numberOfPersonalPrograms = 0;

            for (final HearingAidProgram program : programs) {

                if (program.isCustomProgram()) {
                    numberOfPersonalPrograms++;
                }
            }

            personalProgramCount.set(numberOfPersonalPrograms);
            LogDispatcher.debug(TAG3, "onProgramListReady() | numberOfPersonalPrograms = " + numberOfPersonalPrograms);
            getDevicesField().set(programs);
        }

        @Override
        public void onPhaseItemRemoved(final HearingAidProgram program) {
        }

        @Override
        public void onSelectedProgramChanged(final HearingAidProgram program) {

            LogDispatcher.debug(TAG3, "onSelectedProgramChanged() | selectedProgram: " + program);

            // Null programs, and programs that isSameDevice matches, are ignored.
            if (program == null) {
                return;
            }

            if (isSameDevice(program)) {
                return;
            }

            LogDispatcher.debug(TAG3, "onSelectedProgramChanged() ");

            getSelectedProgram().set(program);

            // Once the selection has changed, the fine-tuning and volume values are requested
            // again so they match the new program.
            if (service != null) {
                service.notifyArray(finetuningCallback);
                service.notifyConnection(volumeCallback);
            }

            if (program.isAvailable()) {
                navigateHomeIfDex(program);
            }
        }

        @Override
        public void onPhaseArray(final int[] priorityProfile) {
            finetuningCallback.onFinetuningChanged(priorityProfile);
        }

        @Override
        public void onPhaseIndex(final int profileIndex) {
            sliderCallback.onIntChanged(profileIndex);
        }
    }

    private class SettingListener implements HearingAidListeners.IntListener {
        @Override
        public void onIntChanged(final int volumeChange) {
            volumeMax.set(volumeChange);
        }
    }

    private class RangeListener implements HearingAidListeners.PositionListener {
        @Override
        public void onPositionChanged(final Side side, final int position, final int range) {
            // Any side other than LEFT, including BOTH, writes to the right-hand fields.
            if (Side.LEFT.equals(side)) {
                leftSecondValue.set(range);
                leftValue.set(position);
            } else {
                rightSecondValue.set(range);
                rightValue.set(position);
            }
        }
    }

    private class ReadyListener implements HearingAidListeners.ActionListener {

        @Override
        public void onAction() {
            connectionReady.set(true);
            // After the first event, set(true) changes nothing and would not notify, so
            // notifyChange makes observers fire on every ready event.
            connectionReady.notifyChange();
        }
    }

    private class StateListener implements HearingAidListeners.ConnectionStateListener {

        @Override
        public void onConnectionStateReady(ConnectionState2 connectionStateType) {
            connectionState2.set(connectionStateType);
        }
    }

    /**
     * Only TV streaming changes reach homeView; the other streaming changes are only logged.
     */
    private class StreamingListener implements MixerSettings {

        private StreamingListener() {
        }

        @Override
        public void onTvStreamingChanged(boolean isTvStreaming) {
            Log.d(TAG3, "onTvStreamingChanged() | isTvStreaming: " + isTvStreaming);
            if (homeView != null) {
                if (isTvStreaming) {
                    homeView.onTvStreamingStarted();
                } else {
                    homeView.onTvStreamingStopped();
                }
            }
        }

        @Override
        public void onWLinkStreamingChanged(boolean isWLinkStreaming) {
            Log.d(TAG3, "onWLinkStreamingChanged() | isWLinkStreaming: " + isWLinkStreaming);
        }

        @Override
        public void onMfiStreamingChanged(boolean isMfiStreaming) {
            Log.d(TAG3, "onMfiStreamingChanged() | isMfiStreaming: " + isMfiStreaming);
        }
    }

    /**
     * Holds an explicit reference to the activity. Only "ActionConnected" broadcasts that carry
     * the state extra are acted on; "ActionVolumeChanged" is in the filter but is not handled
     * here.
     */
    public static class ScreenReceiver extends BroadcastReceiver {
        private final FeaturesActivity activity;

        public ScreenReceiver(FeaturesActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ActionConnected".equals(intent.getAction())) {
                if (intent.hasExtra("ExtraConnectionState")) {
                    final ConnectionState2 newState = ConnectionState2.fromString(intent.getStringExtra("ExtraConnectionState"));
                    // When fromString returns null, the current connection state is left
                    // unchanged.
                    if (newState != null) {
                        activity.connectionState2.set(newState);
                    }
                }
            }
        }
    }
}
