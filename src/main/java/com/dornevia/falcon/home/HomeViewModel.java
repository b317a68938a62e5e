/*
 * Describes what the home screen exposes: observable fields that layouts and presenters watch for
 * battery, connection, selection, menus and visibility, and commands that act on programs, volume,
 * dialogs, the drawer and saved state. As a ScreenView it is also the target that
 * NavDrawerPresenter drives. That presenter casts it to HomeActivity, BaseHearingAidActivity and
 * LifecycleListener, so any implementation handed to the presenter must be all of those too. The
 * presenter also calls getSupportFragmentManager, findViewById and getBaseContext on it, which
 * this interface does not declare and so must come through ScreenView.
 */
package com.dornevia.falcon.home;

import androidx.annotation.DrawableRes;
import androidx.databinding.ObservableField;
import androidx.drawerlayout.widget.DrawerLayout;

import com.dornevia.android.gptoolbox.IpSavedState;
import com.dornevia.falcon.ScreenView;
import com.dornevia.falcon.controls.dialogs.HelpDialogFragment;
import com.dornevia.falcon.model.BinauralProgram;
import com.dornevia.falcon.model.ProfileValues;
import com.dornevia.falcon.service.hearigaids.HearingAidProgram;
import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState2;
import com.dornevia.falcon.service.hearigaids.config.side.Side;
import com.dornevia.falcon.service.storage.model.IpTag;
import com.dornevia.falcon.service.storage.model.ProgramPreferences;
import com.dornevia.falcon.service.ts3box.EraseSectorResponse;

import java.util.List;

public interface HomeViewModel extends ScreenView {

    ObservableField<Integer> getRightBatteryLevel();
    ObservableField<ProfileValues> getFlowState();

    boolean isBusy();

    void refresh();

    String getDeviceTitle();

    boolean isConnected();

    /**
     * The drawer calls this when the tapped resource item has the Bluetooth icon, after it has
     * already asked the drawer to close.
     */
    void showBluetoothMenu();

    void showHelp();

    /**
     * The drawer presenter calls this around each handled menu action, so the drawer does not stay
     * open over the screen or menu that follows.
     */
    void closeDrawer();

    ObservableField<Integer> getSelectedIndex();

    IpSavedState getSavedState();

    IpTag getStorageProfile();

    void clearState();

    ProgramPreferences createEntry(String filter, @DrawableRes int itemIcon);

    void setSelectedIndex(int deviceId);

    void setRingerMuted(int soundFocus, int frequencyBalance, boolean screenUpdated);

    /**
     * NavDrawerPresenter registers its close listener here in onShow, so that drawer close events
     * reach the presenter and clear the item it remembered from the last tap.
     */
    void addDrawerListener(DrawerLayout.DrawerListener drawerListener);

    void restoreState(IpSavedState savedState);

    /**
     * The presenter shows the update dialog through this; the dialog's update and later callbacks
     * then drive the navigation and analytics.
     */
    void showDialog(HelpDialogFragment dialog);

    void setStorageProfile(IpTag storageProfile);

    void setStreamingId(byte[] streamingId);

    void handleEvent(SoundMixerListener event);

    void handleServiceEvent(EraseSectorResponse event);

    void setModelEnabled(Side leftSide, boolean checked);

    void updateModel(Side leftSide, int side3, int side4);

    void updateProgramPicture(HearingAidProgram program, String picUri);

    void setDeviceIcon(HearingAidProgram deviceProgram, String name, @DrawableRes int nameId);

    void setPowerState(boolean ringerNotifications);

    void setVolume(int left, int right, boolean force);

    void updateProgram(HearingAidProgram deviceProgram, String name, @DrawableRes int resource);

    void setLocked(boolean enabled);

    void setRefreshing(boolean refreshing);

    boolean isSoundSenseActive();

    void deletePersonalProgram(int programKey);

    void deleteTvProgram(int programKey);

    void dismissDialog();

    void setSelectedItem(int item);

    void showDeleteProgramDialog(int programKey);

    void showDeleteTvProgramDialog(int programKey);

    BinauralProgram getScreenItem(int i);

    boolean isConnectedForSide();

    ObservableField<Boolean> getVisibleState();

    void setActivityTitle();

    void stopPolling();

    ObservableField<ConnectionState2> getStatus();

    /**
     * Both menu fields hold HomeActivity.VolumeState values, which ties an implementation's field
     * types to that activity's nested type.
     */
    ObservableField<HomeActivity.VolumeState> getPrimaryMenu();

    ObservableField<HomeActivity.VolumeState> getSecondaryMenu();

    ObservableField<Boolean> getHeaderVisible();

    ObservableField<Boolean> getFooterVisible();

    ObservableField<Boolean> getDrawerOpen();

    ObservableField<Boolean> getLoadingFlag();

    ObservableField<Boolean> getErrorVisible();

    ObservableField<List<HearingAidProgram>> getDevices();

    ObservableField<HearingAidProgram> getSelectedDevice();

    ObservableField<Integer> getLeftBatteryLevel();

    void onBackPressed();
}
