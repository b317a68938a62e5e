/*
 * Runs the main hearing-aid screen. On start it binds the connection, device and box services and
 * registers listener objects that turn device callbacks into ObservableField values. It exposes
 * those fields and user actions through HomeViewModel. Device events come in through the inner
 * listener classes, which update the volume, mute, battery, program-list and connection-state
 * fields; user actions such as volume changes or creating and deleting programs go out through the
 * services and the storage records. Most per-side decisions switch on connectionState2, so it must
 * hold a non-null value before any listener or action reads it.
 */
package com.dornevia.falcon.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.core.view.GravityCompat;
import androidx.databinding.ObservableField;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.dornevia.android.gptoolbox.IpSavedState;
import com.dornevia.android.util.log.LogDispatcher;
import com.dornevia.dua.R;
import com.dornevia.falcon.BaseHearingAidActivity;
import com.dornevia.falcon.LifecycleListener;
import com.dornevia.falcon.OnBackPressedListener;
import com.dornevia.falcon.ScreenView;
import com.dornevia.falcon.DorneviaApp;
import com.dornevia.falcon.analytics.AnalyticsEvent;
import com.dornevia.falcon.cache.ProgramImageCleaner;
import com.dornevia.falcon.connection.ConnectionActivity;
import com.dornevia.falcon.controls.dialogs.BluetoothTurnOffDialog;
import com.dornevia.falcon.controls.dialogs.DeleteProgramDialog;
import com.dornevia.falcon.controls.dialogs.DemoModeExitDialog;
import com.dornevia.falcon.controls.dialogs.MessageDialog;
import com.dornevia.falcon.controls.dialogs.ProgramDeleteDialog;
import com.dornevia.falcon.controls.dialogs.ProgramLimitDialog;
import com.dornevia.falcon.devmenu.DeveloperMenu;
import com.dornevia.falcon.feature.NavigationHandle;
import com.dornevia.falcon.feature.Screen;
import com.dornevia.falcon.model.BinauralProgram;
import com.dornevia.falcon.model.ProfileValues;
import com.dornevia.falcon.service.hearigaids.HaDeviceService;
import com.dornevia.falcon.service.hearigaids.HearingAidProgram;
import com.dornevia.falcon.service.hearigaids.HearingAidListeners;
import com.dornevia.falcon.service.hearigaids.ble.HearingAidConnectionManager;
import com.dornevia.falcon.service.hearigaids.change.MixerSettings;
import com.dornevia.falcon.service.hearigaids.change.MuteNotifier;
import com.dornevia.falcon.service.hearigaids.change.VolumeNotifier;
import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState;
import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState2;
import com.dornevia.falcon.service.hearigaids.config.side.Side;
import com.dornevia.falcon.service.storage.ServiceStorage;
import com.dornevia.falcon.service.storage.model.IpTag;
import com.dornevia.falcon.service.storage.model.ProgramPreferences;
import com.dornevia.falcon.service.ts3box.EraseSectorResponse;
import com.dornevia.falcon.service.ts3box.Ts3BoxDeviceService;
import com.dornevia.falcon.service.ts3box.scanner.Ts3BoxScanType;
import com.dornevia.falcon.upload.DataSendTask;
import com.dornevia.falcon.util.AndroidExtensionsKt2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements BluetoothTurnOffListener so the Bluetooth dialog can call back into
 * onBluetoothTurnOffClicked, and HomeViewModel so views can read its fields and call its actions.
 */
public class HomeActivity extends BaseHearingAidActivity implements
        LifecycleListener, BluetoothTurnOffDialog.BluetoothTurnOffListener,  HomeViewModel {
    private static final String TAG = "HomeActivity";

    /**
     * The listeners are final fields created once per instance, so the same references are passed
     * to the add calls in onStart and the remove calls in onStop.
     */
    private final TestResultListener testListener = new TestResultListener();
    private final VolumeMuteListener volumeMuteListener = new VolumeMuteListener();
    private final ProgramListListener programListListener = new ProgramListListener();
    private final IndexListener indexListener = new IndexListener();
    private final PositionListener positionListener = new PositionListener();
    private final StreamingListener streamingListener = new StreamingListener();
    private final MuteListener muteListener = new MuteListener();
    private final VolumeListener volumeListener = new VolumeListener();

    /**
     * Per-side battery levels written by PositionListener and read through getLeftBatteryLevel and
     * getRightBatteryLevel. They start at 0, so the unboxing in PositionListener never sees null.
     */
    private final ObservableField<Integer> leftIndex = new ObservableField<>(0);
    private final ObservableField<Integer> rightIndex = new ObservableField<>(0);
    /**
     * Recomputed in VolumeMuteListener.onConnectionChanged from the muted flags of the sides that
     * the current connection state covers.
     */
    private final ObservableField<Boolean> anyMuted = new ObservableField<>(false);

    /**
     * Number of custom programs in the last list from onPhaseItems; setDeviceIcon creates a
     * program only while this is below 30.
     */
    private final ObservableField<Integer> programCount = new ObservableField<>(0);

    private HearingAidListeners connection;
    private HaDeviceService hearingAids;
    private Ts3BoxDeviceService firmwareManager;
    private NavigationHandle screenHelper;
    private DrawerLayout drawerLayout;
    private SoundMixerListener streamingView;
    /**
     * Box callback given by handleServiceEvent, kept so onResume can subscribe it again after
     * onPause has unsubscribed it.
     */
    private EraseSectorResponse firmwareCallback;
    private ServiceStorage storage;
    /**
     * This tag and savedState below are pending values that getProgramStorage writes into every
     * record it saves; setSelectedIndex and program changes reset them.
     */
    private IpTag programSettings = new IpTag();
    /**
     * True only while onSelectedProgramChanged rebuilds the list, and reported through isBusy;
     * onPhaseItems also clears it.
     */
    private boolean loadingPrograms = false;
    private IpSavedState savedState;
    /**
     * Set through setRefreshing. While true, program analytics report the screen as sound_sense,
     * and each of those analytics sends clears it again.
     */
    private boolean soundSenseActive = false;

    private final HaStateListener haStateListener = new HaStateListener();
    private final ConnectionStateListener connectionStateListener = new ConnectionStateListener();

    @Override
    public BinauralProgram getScreenItem(int positionId){
      // Builds a BinauralProgram from the device service for the given position on each call.
      return   BinauralProgram.create(getHearingAidService().getHaDeviceService(), positionId) ;
    }

    /**
     * Mutable pair of left and right levels held inside the volume and volumeSettings fields;
     * listeners change it in place and then notify the field.
     */
    public static class VolumeState {

        Integer leftVolume;
        Integer rightVolume;

        public VolumeState(Integer leftVolume,
                           Integer rightVolume) {
            this.leftVolume = leftVolume;
            this.rightVolume = rightVolume;
        }

        public Integer getLeftVolume() {
            return leftVolume;
        }

        public void setLeftVolume(Integer leftVolume) {
            this.leftVolume = leftVolume;
        }

        public Integer getRightVolume() {
            return rightVolume;
        }

        public void setRightVolume(Integer rightVolume) {
            this.rightVolume = rightVolume;
        }

        /**
         * Returns the larger side, and the right value when both are equal; e.g. left 4 and right
         * 7 gives 7. Both values must be non-null because the comparison unboxes them.
         */
        public Integer getMaxVolume() {
            return leftVolume > rightVolume ? leftVolume : rightVolume;
        }

        @Override
        public String toString() {
            return "VolumeState{" +
                    "mLeftVolume=" + leftVolume +
                    ", mRightVolume=" + rightVolume +
                    '}';
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        applyFullscreenUi();
        programCount.set(0);
        Intent intent = getIntent();
        Screen defaultScreen = Screen.HOME;
        // When the app is not pending, setup stops here and no services are bound; onResume then
        // opens ConnectionActivity and finishes this activity.
        if (!DorneviaApp.getInstance().isPending()) {

            return;
        }
        if (DorneviaApp.getInstance().isReady()) {
            setTheme(R.style.AppTheme);
        }
        // The start screen comes from the ScreenExtra extra, falling back to HOME; showScreen
        // writes this same extra. Screen.valueOf throws IllegalArgumentException if the extra
        // holds a name that is not a Screen constant.
        Screen screen = intent.hasExtra("ScreenExtra") ? Screen.valueOf(intent.getStringExtra("ScreenExtra")) : defaultScreen;
        storage = DorneviaApp.getInstance().getStorage();
        // Seeded with Disconnected so that later equals() checks on connectionState2.get() have a
        // non-null value.
        connectionState2.set(ConnectionState2.Disconnected);
        // Starts with an empty program list, so indexOfProgram and the list loops can iterate
        // before the first onPhaseItems callback.
        getDevicesField().set(new ArrayList<>());
        // The returned handle is needed later by registerReceiver, unregisterReceiver and detach.
        screenHelper = connectionService.attach((ScreenView) this, screen);
        drawerLayout = findViewById(R.id.drawer_layout);
        // Runs DataSendTask once, 10 seconds later, on the looper of the thread running onCreate.
        new Handler().postDelayed(new DataSendTask(), 10000L);
        new ProgramImageCleaner(getApplicationContext(), getHearingAidService().getHaDeviceService().getPrograms()).start();
        applyDeviceSetting();
    }

    private void applyDeviceSetting() {
        // TV streaming is switched on only when the device service's handler is a
        // HearingAidConnectionManager; for any other handler type nothing happens.
        if(DorneviaApp.getInstance().getHearingAidService().getHaDeviceService().getHandler() instanceof HearingAidConnectionManager){
            HearingAidConnectionManager hearingAidManager = (HearingAidConnectionManager)DorneviaApp.getInstance().getHearingAidService().getHaDeviceService().getHandler();
            hearingAidManager.setTvStreaming(true);
        }
    }

    @Override
    public void setContentView(int layoutResID) {

        super.setContentView(layoutResID);
        // The fullscreen UI is applied again after each content view change, in addition to
        // onCreate.
        applyFullscreenUi();
    }


    @Override
    protected void onStart() {

        super.onStart();
        // The services are fetched again on each start. If no connection is returned, no listener
        // below is registered, and actions that dereference connection depend on it being set
        // here.
        connection = getHearingAidService().getDeviceConnection();
        hearingAids = getHearingAidService().getHaDeviceService();
        firmwareManager = getHearingAidService().getBoxDeviceService();

        if (connection != null) {


            ConnectionState2 connectionState = connection.getConnectionType();
            // A disconnected pair sends the user to the connection screen, but the code still
            // refreshes and registers the listeners below. Any other state goes through
            // connectionStateListener, which re-reads battery, volume and mute only when the state
            // differs from the stored one.
            if (connectionState.equals(ConnectionState2.Disconnected)) {

                connectionService.navigateTo(this, Screen.CONNECTION);
            } else {

                connectionStateListener.onConnectionStateReady(connectionState);
            }

            refreshFromService();


            // volumeSettings is seeded from the per-side values read from the device manager before
            // any change events arrive.
            volumeSettings.set(new VolumeState(
                    hearingAids.getSideProgram(Side.LEFT),
                    hearingAids.getSideProgram(Side.RIGHT)));


            leftActive.set(hearingAids.hasSide(Side.LEFT));
            rightActive.set(hearingAids.hasSide(Side.RIGHT));
            // Each add call below has a matching remove call in onStop that uses the same listener
            // instance.
            connection.notifyPair(positionListener);
            connection.addStateListener(haStateListener);
            connection.addPhaseListener(programListListener);
            connection.addConnectionListener(volumeMuteListener);
            connection.addIntListener(indexListener);
            connection.addDeviceListener(positionListener);
        }

    }

    @Override
    protected void onResume() {

        super.onResume();
        // Counterpart of the early return in onCreate: a non-pending app leaves for
        // ConnectionActivity and finishes before any registration takes place.
        if (!DorneviaApp.getInstance().isPending()) {

            startActivity(new Intent(this, ConnectionActivity.class));
            finish();
            return;
        }
        connectionService.registerReceiver(screenHelper);
        if (hearingAids != null) {

            // These three calls route volume, mute-sound and streaming changes to VolumeListener,
            // MuteListener and StreamingListener.
            hearingAids.setListener(volumeListener);
            hearingAids.applySettings(muteListener);
            hearingAids.applyMixer(streamingListener);
        }

        // Subscribes again the box callback that onPause dropped; nothing happens until
        // handleServiceEvent has supplied one.
        if (firmwareManager != null && firmwareCallback != null) {
            firmwareManager.subscribeForTs3BoxChanges(firmwareCallback);
        }
    }

    @Override
    public void setActivityTitle() {

        // This method and stopPolling do nothing when onStart found no connection.
        if (connection != null) {

            connection.refreshPhase(programListListener);
            connection.notifyPair(positionListener);
        }
    }

    @Override
    public void stopPolling() {

        if (connection != null) {
            connection.notifyPhase(programListListener);
            connection.refreshPhase(programListListener);
            connection.refreshConnection(volumeMuteListener);
        }
    }

    @Override
    protected void onPause() {

        super.onPause();

        // The receiver was registered in onResume only while the app was pending, so it is
        // unregistered under the same condition.
        if (DorneviaApp.getInstance().isPending()) {

            connectionService.unregisterReceiver(screenHelper);
        }
        if (hearingAids != null) {

            hearingAids.shutdown();
        }
        if (firmwareManager != null && firmwareCallback != null) {
            // Unsubscribes only when a callback exists, which mirrors the subscribe condition in
            // onResume.
            firmwareManager.unsubscribeTs3BoxChanges();
        }
    }


    @Override
    protected void onStop() {

        super.onStop();
        if (connection != null) {

            // Removes the same five listener instances that onStart added.
            connection.removePhaseListener(programListListener);
            connection.removeConnectionListener(volumeMuteListener);
            connection.removeDeviceListener(positionListener);
            connection.removeStateListener(haStateListener);
            connection.removeIntListener(indexListener);
        }

    }


    @Override
    protected void onDestroy() {

        // In demo mode, demo mode is left before the activity is torn down.
        if (DorneviaApp.getInstance().isDemoMode()) {

            exitDemoMode();
        }

        super.onDestroy();
        connectionService.detach(screenHelper);
        // Cleared after detach, so any later use of connectionService in this instance would see
        // null.
        connectionService = null;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The developer menu depends on the same isReady check that chooses AppTheme in onCreate.
        if (DorneviaApp.getInstance().isReady()) {
            DeveloperMenu.createMenu(this, getMenuInflater(), menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void updateModel(Side side, int left, int right) {
        // View calls take the same VolumeMuteListener path as device reads, so view updates and
        // device updates change the volume and mute fields in the same way.
        volumeMuteListener.onConnectionIndexChanged(side, left, right);
    }

    @Override
    public void setModelEnabled(Side side, boolean enabled) {
        volumeMuteListener.onConnectionChanged(side, enabled);
    }

    @Override
    public void handleEvent(SoundMixerListener soundMixerListener) {
        // Only one mixer view is held at a time; a later call replaces it, and StreamingListener
        // reports to whichever view is stored.
        streamingView = soundMixerListener;
    }

    @Override
    public void handleServiceEvent(EraseSectorResponse callback) {
        // The callback is subscribed at once and also kept so onResume can subscribe it again.
        // firmwareManager is set in onStart, so it must be non-null before this is called.
        this.firmwareCallback = callback;
        firmwareManager.subscribeForTs3BoxChanges(this.firmwareCallback);
    }


    @Override
    public ObservableField<ConnectionState2> getStatus() {

        // These getters return the live ObservableField instances, so views bound to them see
        // every later set and notifyChange.
        return connectionState2;
    }

    @Override
    public ObservableField<VolumeState> getPrimaryMenu() {

        return volume;
    }

    @Override
    public ObservableField<VolumeState> getSecondaryMenu() {

        return volumeSettings;
    }

    /**
     * getHeaderVisible and getFooterVisible expose the left and right muted flags, and
     * getDrawerOpen and getLoadingFlag expose leftActive and rightActive.
     */
    @Override
    public ObservableField<Boolean> getHeaderVisible() {

        return leftMuted;
    }

    @Override
    public ObservableField<Boolean> getFooterVisible() {

        return rightMuted;
    }

    @Override
    public ObservableField<Boolean> getDrawerOpen() {

        return leftActive;
    }

    @Override
    public ObservableField<Boolean> getLoadingFlag() {

        return rightActive;
    }

    @Override
    public ObservableField<Boolean> getErrorVisible() {

        return anyMuted;
    }

    @Override
    public ObservableField<List<HearingAidProgram>> getDevices() {

        return getDevicesField();
    }

    @Override
    public ObservableField<HearingAidProgram> getSelectedDevice() {

        return getSelectedDeviceField();
    }

    @Override
    public ObservableField<Integer> getLeftBatteryLevel() {

        return leftIndex;
    }


    @Override
    public ObservableField<Integer> getRightBatteryLevel() {

        return rightIndex;
    }


    @Override
    public ObservableField<ProfileValues> getFlowState() {

        return deviceInfo;
    }


    @Override
    public boolean isBusy() {

        return loadingPrograms;
    }


    @Override
    public void setSelectedIndex(int position) {
        // Clears the pending saved state, the tag and the sound_sense flag before the device is
        // told, so values gathered for the previous program are not written into the next record
        // by getProgramStorage.
        restoreState(null);
        setStorageProfile(new IpTag());
        setRefreshing(false);
        connection.setPhaseIndex(position);
        HearingAidProgram program = getDevice(position);
        // For a custom program in any state other than LeftOfOne and RightOfOne, each side's muted
        // flag follows whether the program has a level on that side. In LeftOfOne or RightOfOne
        // both flags follow isMuted. Any other program clears both flags.
        if (program != null && program.isCustomProgram()) {
            if (!connectionState2.get().equals(ConnectionState2.RightOfOne)
                    && !connectionState2.get().equals(ConnectionState2.LeftOfOne)) {
                rightMuted.set(program.hasRightLevel());
                leftMuted.set(program.hasLeftLevel());
            } else {
                rightMuted.set(program.isMuted());
                leftMuted.set(program.isMuted());
            }
        } else {
            rightMuted.set(false);
            leftMuted.set(false);
        }
        // notifyChange runs even when set stored an equal value, so bound views always refresh.
        rightMuted.notifyChange();
        leftMuted.notifyChange();
        refreshEnabledStates();
    }

    private void applyVolume(final Side side, final int left, final int right, final boolean force) {

        // Sends the levels to the device and mirrors them into the volume field; setVolume passes
        // -1 for the side it does not address.
        connection.updatePhase(side, left, right, force);
        changeVolume2(side, left, right, volume);
    }

    @Override
    public void setVolume(int left, int right, boolean force) {

        LogDispatcher.debug(TAG, "mConnectionState.get()| setVolume(" + connectionState2.get().name() + ", " + left + "," + right + ", " + force + ")");
        // Disconnected and any unlisted state change no volume, yet a forced call still sends the
        // analytics event below.
        switch (connectionState2.get()) {
            case TwoOfTwo:

                applyVolume(Side.BOTH, left, right, force);
                break;
            case LeftOfOne:
            case LeftOfTwo:

                applyVolume(Side.LEFT, left, -1, force);
                break;
            case RightOfOne:
            case RightOfTwo:

                applyVolume(Side.RIGHT, -1, right, force);
                break;
        }
        // Non-forced calls send no analytics event.
        if (force) {
            AnalyticsEvent.volumeChanged(getHearingAidService().getHaDeviceService().getDevices()).send();
        }
    }

    @Override
    public void setRingerMuted(int left, int right, boolean muted) {

        switch (connectionState2.get()) {
            case TwoOfTwo:
                // balanced is true only when both levels match, e.g. left 5 and right 5; left 5
                // and right 6 gives false. Single-side states always pass false.
                boolean balanced = left == right;
                hearingAids.setSideVolume(Side.LEFT, left, muted, balanced, 3);
                hearingAids.setSideVolume(Side.RIGHT, right, muted, balanced, 3);
                // These writes update volumeSettings, not volume.
                changeVolume2(Side.BOTH, left, right, volumeSettings);
                break;
            case LeftOfOne:
            case LeftOfTwo:
                hearingAids.setSideVolume(Side.LEFT, left, muted, false, 3);
                changeVolume2(Side.LEFT, left, right, volumeSettings);
                break;
            case RightOfOne:
            case RightOfTwo:
                hearingAids.setSideVolume(Side.RIGHT, right, muted, false, 3);
                changeVolume2(Side.RIGHT, left, right, volumeSettings);
                break;
        }
    }

    @Override
    public void setPowerState(boolean enabled) {
        hearingAids.setPowerState(enabled);
    }

    @Override
    public void setLocked(boolean locked) {
        hearingAids.setLocked(locked);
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
    public void deletePersonalProgram(int pos) {


        // The storage record is removed for the program looked up before deleteProgram runs. The
        // cached entry with the matching key is then removed in place, and the field is notified
        // because an in-place removal does not trigger it.
        HearingAidProgram current = getDevice(pos);
        if (current != null) {
            DorneviaApp.getInstance().getStorage().removeRecord(current);
        }
        hearingAids.deleteProgram(pos);

        int index = indexOfProgram(pos);
        if (index != -1) {
            getDevices().get().remove(index);
            getDevices().notifyChange();
        }
        // Going back leaves the screen that asked for the deletion.
        onBackPressed();
    }

    @Override
    public void deleteTvProgram(int pos) {

        // Fetched before deletion so its TV stream id is still available afterwards.
        HearingAidProgram target = hearingAids.getVolumeLevel(pos);
        hearingAids.deleteProgram(pos);
        int index;
        index = indexOfProgram(pos);
        if (index != -1) {
            getDevices().get().remove(index);
            getDevices().notifyChange();
        }
        onBackPressed();
        // After going back, a HomeFragment tagged vm_fragment gets the deleted program's stream id
        // through its view model, which is cast to HomeFragment2.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("vm_fragment");
        if (fragment instanceof HomeFragment) {
            HomeFragment2 vmFragment = (HomeFragment2) ((HomeFragment) fragment).getViewModel();
            vmFragment.handleStreamingId(target.getTvStreamId());
        }
    }

    private void showProgramDialog(HearingAidProgram device,
                                   String name,
                                   @DrawableRes int iconResId) {

        // The dialog receives the current connection state and the custom-program count.
        ProgramLimitDialog dialog = ProgramLimitDialog.newInstance(getStatus().get(), getProgramCount().get());
        dialog.setListener(new ProgramDialogCallback(device, name, iconResId));
        showDialog(dialog);
    }

    private ObservableField<Integer> getProgramCount() {

        return programCount;
    }

    @Override
    public void setDeviceIcon(HearingAidProgram program,
                              String name,
                              @DrawableRes int iconResId) {

        LogDispatcher.debug(TAG, "createProgram() | program: " + program.toString());

        // LeftOfTwo and RightOfTwo refuse creation with a message; every other state, Disconnected
        // included, takes the default branch.
        switch (connectionState2.get()) {
            case RightOfTwo:
            case LeftOfTwo:
                showCreateNotPossible();
                break;
            default:

                // With 29 custom programs creation goes ahead; at 30 or more the limit dialog
                // opens, and its OK button calls this method again with the same arguments, which
                // repeats this check.
                if (getProgramCount().get() < 30) {
                    HearingAidProgram created = getHearingAidService().getHaDeviceService().createProgram2(program);
                    // The record is stored under the program returned by createProgram2, not the
                    // one passed in, before the analytics read it back.
                    getProgramStorage(created, name, iconResId);
                    sendNewProgram(created);
                    goHome();
                }
                else {
                    showProgramDialog(program, name, iconResId);
                }

                break;
        }
    }

    @Override
    public void updateProgram(final HearingAidProgram target,
                               final String name,
                               @DrawableRes final int iconResId) {

        LogDispatcher.debug(TAG, "updateProgram() | name: " + name + ", icon: " + iconResId + ", program: " + target.toString());
        // syncProgramState runs before the state check, so it happens even when the update is then
        // refused.
        syncProgramState(storage.getRecord(target).getIpSavedState());

        switch (connectionState2.get()) {
            case RightOfTwo:
            case LeftOfTwo:
                showCreateNotPossible();
                break;
            default:

                HearingAidProgram updated = getHearingAidService().getHaDeviceService().updateProgram(target);
                // Storage is written under target, while the analytics use the program returned by
                // the service.
                getProgramStorage(target, name, iconResId);
                applyProgramToDevice(updated);
                goHome();
                break;
        }
    }

    @Override
    public ProgramPreferences createEntry(String name, @DrawableRes int iconResId) {


        // Stays null when the state refuses creation, so callers get null in that case.
        ProgramPreferences entry = null;
        switch (connectionState2.get()) {
            case RightOfTwo:
            case LeftOfTwo:
                showCreateNotPossible();
                break;
            default:
                entry =  getProgramStorage(getHearingAidService().getHaDeviceService().getCurrentVolume(), name, iconResId);
                break;
        }
        return entry;
    }

    public ProgramPreferences saveProgramState(HearingAidProgram saved, IpSavedState ipSavedState) {

        // Replaces only the saved state in the program's record and saves it; the other record
        // fields stay as stored.
        ProgramPreferences preferences = storage.getRecord(saved);
        preferences.setIpSavedState(ipSavedState);
        storage.saveRecord(preferences);
        return preferences;
    }

    /**
     * A null name or a zero icon id keeps the stored name or icon, e.g. null and 0 only rewrite
     * the tag and saved state. Those two are always replaced by the activity's pending values,
     * which are null after restoreState(null).
     */
    private ProgramPreferences getProgramStorage(HearingAidProgram target, @Nullable String name, @DrawableRes int resource) {
        ProgramPreferences preference = storage.getRecord(target);
        if (name != null) {
            preference.setName(name);
        }
        if (resource != 0) {
            // Stores both the resource id and a drawable URL derived from it.
            preference.setIconResource(resource).setIconResourceIdentifier(AndroidExtensionsKt2.getDrawableUrl(this, resource));

        }
        preference.setIpTag(programSettings);
        preference.setIpSavedState(savedState);
        storage.saveRecord(preference);
        return preference;
    }

    private void applyProgramToDevice(final HearingAidProgram device) {

        final HaDeviceService hearingAidService = getHearingAidService().getHaDeviceService();
        String screenName = connectionService.getCurrentScreen().getScreenName();
        // While the sound_sense flag is set the screen name is replaced, and setRefreshing(false)
        // at the end clears the flag, so the next event reports the real screen.
        if (isSoundSenseActive()) {
            screenName = "sound_sense";
        }
        IpSavedState savedState = storage.getRecord(device).getIpSavedState();
        AnalyticsEvent.personalProgramUpdated(hearingAidService.getActiveDevice(), device, getIpTag(device), screenName, savedState).send();
        AnalyticsEvent.programNameChanged(device).send();
        setRefreshing(false);
    }

    private IpTag getIpTag(HearingAidProgram device) {

        IpTag ipTag = DorneviaApp.getInstance().getStorage().getRecord(device).getIpTag();
        // An unknown tag gets a placeholder name and a one-element tag list built from the same
        // string resource. The tag from the record is changed in place and is not saved here.
        if (ipTag.isUnknown()) {
            ipTag.name = getString(R.string.ip_tag_unknown_key);
            ipTag.tags = new ArrayList<>(Collections.singletonList(getString(R.string.ip_tag_unknown_key)));
        }
        return ipTag;
    }

    private void sendNewProgram(final HearingAidProgram device) {


        final HaDeviceService hearingAidService = getHearingAidService().getHaDeviceService();
        IpTag ipTag = getIpTag(device);
        String screenName = connectionService.getCurrentScreen().getScreenName();
        if (isSoundSenseActive()) {
            screenName = "sound_sense";
        }
        IpSavedState savedState = storage.getRecord(device).getIpSavedState();
        AnalyticsEvent.personalProgramCreated(hearingAidService.getActiveDevice(), device, ipTag, savedState, screenName).send();
        setRefreshing(false);
    }

    private void syncProgramState(IpSavedState ipSavedState) {

        // Compares the iteration count of the selected program's stored state with the given
        // state. When the stored count is lower, e.g. 2 against 5, the stored state is saved again
        // for the selected program and the selected field is set. A null argument or a null stored
        // state does nothing.
        if(ipSavedState ==null){
            return;
        }
        HearingAidProgram saved = getSelectedDeviceField().get();
        IpSavedState newState = storage.getRecord(saved).getIpSavedState();
        if (newState != null && newState.getIterations() < ipSavedState.getIterations()) {
            saveProgramState(saved, newState);
            getSelectedDeviceField().set(saved);
        }
    }


    private void showCreateNotPossible() {
        showDialog(MessageDialog.newInstance(this, R.string.programs_createnotpossible));
    }

    @Override
    public void refresh() {
        showDialog(MessageDialog.newInstance(this, R.string.edit_not_possible));
    }

    @Override
    public String getDeviceTitle() {

        return getHearingAidService().getHaDeviceService().getModelName();
    }

    @Override
    public void setSelectedItem(int pos) {

        // The position is passed straight through as a DrawerLayout lock mode value.
        drawerLayout.setDrawerLockMode(pos);
    }

    @Override
    public boolean isConnected() {

        return hearingAids.isConnected();
    }

    @Override
    public void showBluetoothMenu() {

        BluetoothTurnOffDialog dialog = BluetoothTurnOffDialog.newInstance();
        showDialog(dialog);
        // The listener is attached after the dialog is shown; its click runs
        // onBluetoothTurnOffClicked, which calls onBluetoothOff.
        dialog.setBluetoothTurnOffListener(this);
    }

    public void onBluetoothOff() {

        LogDispatcher.debug(TAG, "setBluetoothOff() | ");

        // Each state calls setSideState for the sides it covers, with both flags true.
        // Disconnected and any other state skip the call, but the waiting snackbar is still shown.
        switch (connectionState2.get()) {
            case TwoOfTwo:
                connection.setSideState(Side.BOTH, true, true);
                break;
            case LeftOfOne:
            case LeftOfTwo:
                connection.setSideState(Side.LEFT, true, true);
                break;
            case RightOfOne:
            case RightOfTwo:
                connection.setSideState(Side.RIGHT, true, true);
                break;
        }

        showBluetoothOffMessage();
    }

    private void showBluetoothOffMessage() {

        if (drawerLayout != null) {

            LogDispatcher.debug(TAG, "showSetBluetoothOffMessage() | ");
            // The snackbar is indefinite, so it stays until it is dismissed or replaced; nothing
            // shows while drawerLayout is null.
            Snackbar.make(drawerLayout, R.string.bt_toast_wait, Snackbar.LENGTH_INDEFINITE).show();
        }
    }

    private int indexOfProgram(int serviceKey) {

        // Linear scan by program key that returns the list position, not the key, e.g. keys [3, 7,
        // 9] with serviceKey 7 give 1; a missing key gives -1.
        for (int i = 0; i < getDevices().get().size(); i++) {
            if (getDevices().get().get(i).getProgramKey() == serviceKey) {
                return i;
            }
        }
        return -1;
    }


    @Override
    public void showDeleteProgramDialog(int programKey) {

        showDialog(ProgramDeleteDialog.newInstance(this, programKey));
    }

    @Override
    public void showDeleteTvProgramDialog(int programKey) {

        showDialog(DeleteProgramDialog.newInstance(this, programKey));
    }

    @Override
    public void showHelp() {

        drawerLayout.openDrawer(GravityCompat.START);
    }


    @Override
    public void closeDrawer() {

        drawerLayout.closeDrawer(GravityCompat.START);
    }

    @Override
    public void addDrawerListener(DrawerLayout.DrawerListener listener) {

        drawerLayout.addDrawerListener(listener);
    }

    @Override
    public void onBackPressed() {

        // Back has a fixed priority. A suspended state only notifies the visible-state field so a
        // dialog can react. Next comes the top back-stack fragment if it implements
        // OnBackPressedListener, then a non-home screen returns home, then an open drawer closes,
        // then demo mode is exited. Only after all of these does the default back run.
        if (getSuspended()) {

            LogDispatcher.debug(TAG, "onBackPressed() | Send back event to dialog");
            getVisibleState().notifyChange();
            return;
        }
        int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
        if (backStackCount != 0) {

            // The back-stack entry name is used as the fragment tag, so fragments must be added
            // with the same string for both.
            String fragmentName = getSupportFragmentManager().getBackStackEntryAt(backStackCount - 1).getName();
            Fragment current = getSupportFragmentManager().findFragmentByTag(fragmentName);
            if (current instanceof OnBackPressedListener) {
                ((OnBackPressedListener) current).onBackPressed();
            }
            else {
                super.onBackPressed();
            }
        }
        else if (connectionService.getCurrentScreen() != Screen.HOME) {
            goHome();
        }
        else if (drawerLayout.isDrawerOpen(GravityCompat.START)) {

            drawerLayout.closeDrawer(GravityCompat.START);
        }
        else if (DorneviaApp.getInstance().isDemoMode()) {

            // In demo mode, back on the home screen exits demo mode instead of leaving the
            // activity.
            exitDemoMode();
        }
        else {
            super.onBackPressed();
        }
    }

    private void goHome() {
        connectionService.navigateTo(this, Screen.HOME);
    }



    @Override
    public void updateProgramPicture(HearingAidProgram update, String picUri) {

        LogDispatcher.debug(TAG, "updateProgramPicture(" + update.getProgramKey() + " , " + picUri + ")");
        // Default programs store their photo under the record of HearingAidProgram.createDefault(),
        // not under the given program.
        HearingAidProgram toSave = update.isFocusProgram() ? HearingAidProgram.createDefault() : update;
        // This local variable shadows the storage field and holds the program's record, not the
        // storage service.
        ProgramPreferences storage = DorneviaApp.getInstance().getStorage().getRecord(toSave);
        storage.setPhotoUri(picUri);
        DorneviaApp.getInstance().getStorage().saveRecord(storage);
    }

    /**
     * leftActive and rightActive receive the hasSide() results through muteListener.
     */
    private void refreshEnabledStates() {
        switch (connectionState2.get()) {
            case LeftOfTwo:
            case LeftOfOne:
                muteListener.onSoundInMuteChanged(Side.LEFT, hearingAids.hasSide(Side.LEFT));
                break;
            case RightOfTwo:
            case RightOfOne:
                muteListener.onSoundInMuteChanged(Side.RIGHT, hearingAids.hasSide(Side.RIGHT));
                break;
            case TwoOfTwo:
                muteListener.onSoundInMuteChanged(Side.LEFT, hearingAids.hasSide(Side.LEFT));
                muteListener.onSoundInMuteChanged(Side.RIGHT, hearingAids.hasSide(Side.RIGHT));
                break;
            // Disconnected leaves both flags unchanged.
            default:
                break;
        }
    }

    private void refreshMuteStates() {
        // Reads the mute state of each covered side from the device and passes it through
        // setModelEnabled, which updates the muted flags and recomputes anyMuted.
        switch (connectionState2.get()) {
            case LeftOfTwo:
            case LeftOfOne:
                setModelEnabled(Side.LEFT, hearingAids.isMuted(Side.LEFT));
                break;
            case RightOfTwo:
            case RightOfOne:
                setModelEnabled(Side.RIGHT, hearingAids.isMuted(Side.RIGHT));
                break;
            case TwoOfTwo:
                setModelEnabled(Side.LEFT, hearingAids.isMuted(Side.LEFT));
                setModelEnabled(Side.RIGHT, hearingAids.isMuted(Side.RIGHT));
                break;
            default:
                break;
        }
    }

    @Override
    public ObservableField<Integer> getSelectedIndex() {
        // Returns volumeMax, which IndexListener writes.
        return volumeMax;
    }


    @VisibleForTesting()
    public class VolumeListener implements VolumeNotifier {

        @Override
        public void onSoundInVolumeChanged(Side side, int volume) {
            // When the current program has the special mic on, hardware volume reports go to
            // volumeSettings instead of volume.
            ObservableField<VolumeState> source = HomeActivity.this.volume;
            // A selected program must be present when a volume report arrives, because it is
            // dereferenced here.
            if (getSelectedDeviceField().get().isSpecialMicOn()) {
                source = HomeActivity.this.volumeSettings;
            }
            // The VolumeState is changed in place, e.g. BOTH with volume 6 sets both sides to 6.
            // Because set receives the object it already holds, the explicit notifyChange is what
            // reaches observers.
            VolumeState volume1 = source.get();
            switch (side) {
                case LEFT:
                    volume1.setLeftVolume(volume);
                    break;
                case RIGHT:
                    volume1.setRightVolume(volume);
                    break;
                case BOTH:
                    volume1.setLeftVolume(volume);
                    volume1.setRightVolume(volume);
                    break;
            }

            source.set(volume1);
            source.notifyChange();
        }
    }

    @VisibleForTesting()
    public class MuteListener implements MuteNotifier {


        @Override
        public void onSoundInMuteChanged(Side side, boolean isMuted) {
            // BOTH writes the same value to both sides. The value goes to leftActive and
            // rightActive, not to the muted flags.
            switch (side) {
                case LEFT:
                    leftActive.set(isMuted);
                    break;
                case RIGHT:
                    rightActive.set(isMuted);
                    break;
                case BOTH:
                    leftActive.set(isMuted);
                    rightActive.set(isMuted);
                    break;
            }
        }

    }

    @VisibleForTesting
    class StreamingListener implements MixerSettings {


        @Override
        public void onTvStreamingChanged(boolean isTVStreaming) {

            Log.d(TAG, "onTvStreamingChanged() | isTvStreaming: " + isTVStreaming);

            // Callbacks are dropped while no mixer view has been registered through handleEvent.
            if (streamingView != null) {
                if (isTVStreaming) {

                    streamingView.onTvStreamingStarted();
                }
                else {

                    streamingView.onTvStreamingStopped();
                }
            }
        }

        @Override
        public void onWLinkStreamingChanged(boolean isWlinkStreaming) {

            // WLink and MFI changes are only logged and change no field or view.
            Log.d(TAG, "onWLinkStreamingChanged() | isWLinkStreaming: " + isWlinkStreaming);
        }

        @Override
        public void onMfiStreamingChanged(boolean isMfiStreaming) {

            Log.d(TAG, "onMfiStreamingChanged() | isMfiStreaming: " + isMfiStreaming);
        }
    }

    private class PositionListener implements HearingAidListeners.PairListener {


        @Override
        public void onBatteryLevelChanged(Side side, int position) {

            if (side.equals(Side.LEFT)) {

                // set may skip notifying when the stored value is unchanged, so an equal reading
                // is notified by hand: old 80 and new 80 notifies here, while old 80 and new 75
                // notifies through set.
                int oldValue = leftIndex.get();
                leftIndex.set(position);
                if (oldValue == position) {
                    leftIndex.notifyChange();
                }
            }
            else if (side.equals(Side.RIGHT)) {

                int oldValue = rightIndex.get();
                rightIndex.set(position);
                if (oldValue == position) {
                    rightIndex.notifyChange();
                }
            }
        }

        @Override
        public void onBatteryLevelsRead(int left, int right) {

            // Both sides take the single-side path, so each gets the same notify handling.
            onBatteryLevelChanged(Side.LEFT, left);
            onBatteryLevelChanged(Side.RIGHT, right);
        }
    }

    private class ConnectionStateListener implements HearingAidListeners.ConnectionStateListener {

        @Override
        public void onConnectionStateReady(ConnectionState2 connectionState2) {

            LogDispatcher.debug(TAG, "onConnectionStateReady(" + connectionState2 + ")");
            // changed is computed before the field is overwritten. A refresh runs only on a move
            // into a non-Disconnected state: Disconnected to TwoOfTwo refreshes, TwoOfTwo to
            // TwoOfTwo does not, and a move to Disconnected only stores the value.
            boolean changed = !HomeActivity.this.connectionState2.get().equals(connectionState2);
            HomeActivity.this.connectionState2.set(connectionState2);
            if (connectionState2 != ConnectionState2.Disconnected && changed) {

                LogDispatcher.debug(TAG, "onConnectionStateUpdated(" + connectionState2 + ")");
                connection.notifyPair(positionListener);
                connection.refreshConnection(volumeMuteListener);
                connection.notifyConnection(volumeMuteListener);

            }
        }
    }

    private class HaStateListener implements HearingAidListeners.StateListener {

        @Override
        public void onConnectionFlowStateChanged(ConnectionState sideState) {

            // An update-needed state ends this activity and opens the firmware update prompt. For
            // any other state the state is read again from the device service, not taken from
            // sideState, and then passed on.
            if (ConnectionState.HaUpdateNeeded.equals(sideState)) {

                finish();
                connectionService.navigateTo(HomeActivity.this, Screen.FIRMWARE_UPDATER_PROMPT);
            }
            else {

                ConnectionState2 connectionState2 = getHearingAidService().getHaDeviceService().getConnectionFlowState();
                connectionStateListener.onConnectionStateReady(connectionState2);
            }
        }
    }

    private class IndexListener implements HearingAidListeners.IntListener {

        @Override
        public void onIntChanged(int position) {

            volumeMax.set(position);
        }
    }

    @VisibleForTesting
    public class ProgramListListener implements HearingAidListeners.PhaseListener {

        /**
         * Volume and mute events are forwarded to VolumeMuteListener; item removal and index
         * events are ignored.
         */
        @Override
        public void onConnectionIndexChanged(Side side, int left, int right) {

            volumeMuteListener.onConnectionIndexChanged(side, left, right);
        }

        @Override
        public void onConnectionIndexRemoved(Side side, int left, int right) {

            volumeMuteListener.onConnectionIndexRemoved(side, left, right);
        }

        @Override
        public void onPhaseItemRemoved(HearingAidProgram device) {

        }

        @Override
        public void onConnectionChanged(Side side, boolean muted) {

            volumeMuteListener.onConnectionChanged(side, muted);
        }

        @Override
        public void onConnectionRemoved(Side side, boolean muted) {

            volumeMuteListener.onConnectionRemoved(side, muted);
        }

        @Override
        public void onSelectedProgramChanged(HearingAidProgram device) {
            // A null selection is ignored; a repeat of the same program is only logged and is
            // still processed below.
            if (device == null) {

                LogDispatcher.debug(TAG, "onSelectedProgramChanged() | No program selected");
                return;
            }
            if (isSameDevice(device)) {
                LogDispatcher.debug(TAG, "onSelectedProgramChanged() | Same as previous | programKey: " + device.getProgramKey());
            }

            // previous is dereferenced right away, so a selection must already be stored when this
            // runs.
            HearingAidProgram previous = getSelectedDeviceField().get();
            getSelectedDeviceField().set(device);
            boolean isNewProgram = device.getProgramKey() != previous.getProgramKey();
            // Pending saved state and tag are cleared only when neither program is a longkey
            // program and the key really changed.
            if (!device.isLongkey() && !previous.isLongkey() && isNewProgram) {
                restoreState(null);
                setStorageProfile(new IpTag());
            }
            // isBusy reports true from here until the refreshes below finish.
            loadingPrograms = true;
            // Entries with key -100 are placeholders that take over the data of the selected default program
            for (HearingAidProgram program : getDevices().get()) {
                if (program.getProgramKey() != device.getProgramKey()) {

                    // Trace: keys [1, -100, 2], with 2 a focus program and a new focus selection
                    // with key 4, give [1, 4, -100]. The placeholder takes key 4 with the device's
                    // smart-speak values and icon, and the other focus entry becomes the new
                    // placeholder. Entries already matching the key stay untouched.
                    if (device.isFocusProgram() && program.getProgramKey() == -100) {
                        program.setProgramKey(device.getProgramKey());
                        program.setSmartSpeakA(device.getSmartSpeakA());
                        program.setSmartSpeakB(device.getSmartSpeakB());
                        program.setIcon(device.getIcon());
                        continue;
                    }

                    if (program.isFocusProgram()) {
                        program.setProgramKey(-100);
                    }
                }
            }

            HearingAidProgram next = previous;
            // The visible-state field is set and notified for every non-null selection.
            getVisibleState().set(true);
            getVisibleState().notifyChange();

            // When the key changed, moving from a focus program to a non-focus one replaces the
            // list with a filtered copy, e.g. [1, 4 focus, -100] becomes [1]. Any other key change
            // only notifies the existing list.
            if (next == null || next.getProgramKey() != device.getProgramKey()) {
                if (next != null && next.isFocusProgram() && !device.isFocusProgram()) {

                    List<HearingAidProgram> programs = getDevices().get();
                    List<HearingAidProgram> items = new ArrayList<>();
                    for (HearingAidProgram listItem : programs) {
                        if (!listItem.isFocusProgram() && listItem.getProgramKey() != -100) {
                            items.add(listItem);
                        }
                    }
                    getDevices().set(items);

                }
                else {
                    getDevices().notifyChange();
                }

            }

            // Both refreshes read connectionState2. Sides that the current connection state does
            // not cover are left unchanged.
            refreshEnabledStates();
            refreshMuteStates();
            loadingPrograms = false;

            // Longkey programs also go through navigateHomeIfDex, after the busy flag has been
            // cleared.
            if (device.isLongkey()) {
                navigateHomeIfDex(device);
            }
        }


        @Override
        public void onPhaseArray(int[] array) {
            testListener.onFinetuningChanged(array);
        }

        @Override
        public void onPhaseItems(List<HearingAidProgram> programs) {
            LogDispatcher.debug(TAG, "onProgramListReady | size:" + programs.size());
            // Counts custom programs for the limit in setDeviceIcon, e.g. five programs of which
            // two are custom give 2.
            int tempCount = 0;
            for (int index = 0; index < programs.size(); index++) {

                HearingAidProgram device = programs.get(index);
                if (device.isCustomProgram()) {
                    tempCount++;
                }
            }
            programCount.set(tempCount);
            loadingPrograms = false;
            getDevicesField().set(programs);
        }

        @Override
        public void onPhaseIndex(int index) {

        }
    }

    private class ProgramDialogCallback implements ProgramLimitDialog.ProgramLimitListener {
        private final HearingAidProgram program;
        private final String name;
        private final int iconRes;

        private ProgramDialogCallback(HearingAidProgram program, String name, int iconRes) {
            this.program = program;
            this.name = name;
            this.iconRes = iconRes;
        }

        @Override
        public void onOkClicked() {
            // Calls setDeviceIcon again with the stored arguments, so the program-count check runs
            // again.
            setDeviceIcon(program, name, iconRes);
        }
    }

    private class TestResultListener implements HearingAidListeners.ArrayListener {

        @Override
        public void onFinetuningChanged(int[] tcsArray) {

            // Both the first and an updated array replace deviceInfo as a whole.
            deviceInfo.set(ProfileValues.fromEncoded(tcsArray));
        }

        @Override
        public void onFinetuningRead(int[] tcsArray) {

            deviceInfo.set(ProfileValues.fromEncoded(tcsArray));
        }
    }

    private class VolumeMuteListener implements HearingAidListeners.ConnectionListener {


        @Override
        public void onConnectionIndexChanged(Side side, int left, int right) {

            // Device volume changes and reads both update the volume field, never volumeSettings.
            changeVolume2(side, left, right, volume);
        }

        @Override
        public void onConnectionIndexRemoved(Side side, int left, int right) {

            LogDispatcher.info(TAG, "onVolumeRead(" + side.name() + "," + left + "," + right + ")");
            changeVolume2(side, left, right, volume);
        }


        @Override
        public void onConnectionRemoved(Side side, boolean muted) {

            LogDispatcher.info(TAG, "onMuteStateRead(" + side.name() + "," + muted + ")");
            // A mute read is handled exactly like a mute change.
            onConnectionChanged(side, muted);
        }

        @Override
        public void onConnectionChanged(Side side, boolean muted) {

            LogDispatcher.debug(TAG, "onMuteStateChanged() | " + side.name() + ".muted: " + muted);
            // The side's muted flag is updated first, so isCurrentSideMuted reads the new value.
            changeMuted(side, muted, leftMuted, rightMuted);
            boolean isMuted = isCurrentSideMuted();
            anyMuted.set(isMuted);
        }


        private boolean isCurrentSideMuted() {


            ConnectionState2 connectionState2 = getStatus().get();
            // TwoOfTwo needs both sides muted, e.g. left muted and right not gives false.
            // Single-side states follow their own side, and Disconnected gives false.
            switch (connectionState2) {
                case LeftOfOne:
                case LeftOfTwo:
                    return leftMuted.get();
                case RightOfOne:
                case RightOfTwo:
                    return rightMuted.get();
                case TwoOfTwo:
                    return (leftMuted.get() && rightMuted.get());
                default:
                    return false;
            }
        }
    }

    @Override
    public IpSavedState getSavedState() {
        // These accessors hold the pending saved state and tag that getProgramStorage copies into
        // records.
        return savedState;
    }

    @Override
    public void restoreState(IpSavedState ipSavedState) {
        savedState = ipSavedState;
    }

    @Override
    public IpTag getStorageProfile() {

        return programSettings;
    }

    @Override
    public void setStorageProfile(IpTag storageProfile) {

        programSettings = storageProfile;
    }

    public boolean isSoundSenseActive() {

        return soundSenseActive;
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        // The refreshing flag is the same flag that isSoundSenseActive reads.
        soundSenseActive = refreshing;
    }

    @Override
    public void setStreamingId(byte[] id) {

        // Scans for the box with the given id using the firmware-version scan type; clearState
        // stops the scan. firmwareManager is set in onStart.
        firmwareManager.scanForDevice(id, Ts3BoxScanType.FW_VERSION);
    }

    @Override
    public void clearState() {

        firmwareManager.stopScanning();
    }

    @Override
    public void showScreen(Screen screen) {
        // Only changes the intent extra, which onCreate reads when the activity is created with
        // this intent.
        getIntent().putExtra("ScreenExtra",screen.name());
    }

    @Override
    public void onBluetoothTurnOffClicked() {

        LogDispatcher.debug(TAG, "onBluetoothTurnOffClicked() | ");

        onBluetoothOff();
    }


}
