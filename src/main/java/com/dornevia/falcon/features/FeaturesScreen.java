/*
 * Defines the contract between a feature screen's views and its hosting activity. The observable
 * fields let views bind to volumes, programs, fine-tuning, range values and connection state. The
 * commands let views change volume, apply a profile, register range listeners and delete personal
 * programs. FeaturesActivity implements it and fills the fields from hearing-aid callbacks.
 */
package com.dornevia.falcon.features;

import androidx.databinding.ObservableField;

import com.dornevia.falcon.ScreenView;
import com.dornevia.falcon.controls.dialogs.HelpDialogFragment;
import com.dornevia.falcon.home.SoundMixerListener;
import com.dornevia.falcon.model.ProfileValues;
import com.dornevia.falcon.service.hearigaids.HearingAidProgram;
import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState2;
import com.dornevia.falcon.service.hearigaids.config.side.Side;
import com.dornevia.falcon.service.hearigaids.status.DeviceSettings;

import java.util.List;

public interface FeaturesScreen extends ScreenView {

    /**
     * @return observable for left second value field
     */
    ObservableField<Integer> getLeftSecondValue();

    /**
     * @return observable for right second value field
     */
    ObservableField<Integer> getRightSecondValue();

    /**
     * Requests fresh volumes; the results appear in getLeftVolume and getRightVolume.
     */
    void readVolumes();

    /**
     * Close "add location" screen.
     */
    void closeAddLocation();

    /**
     * Show "can't add location" dialog.
     */
    void showCantAddLocationDialog();

    void setSoundMixerLevel(int level);

    /**
     * The implementation picks the side from the connection state; onTouch true also sends
     * analytics.
     */
    void changeVolume3(int lMicVolume, int rMicVolume, boolean onTouch);

    void showDialog(HelpDialogFragment dialogFragment);

    void applyProfile(ProfileValues profileValues);

    void setHomeView(SoundMixerListener homeView);

    /**
     * Pair with unregisterRangeListener; results arrive in the Value and SecondValue fields for
     * each side.
     */
    void registerRangeListener(Side fittingSide);

    /**
     * A value of -1 marks a side that is not being changed.
     */
    void applyVolume(Side side, int lMicVolume, int rMicVolume, boolean later);

    HearingAidProgram getDevice(int index);

    void unregisterRangeListener(Side side);

    /**
     * The program is looked up by this index before it is deleted.
     */
    void deletePersonalProgram(int programKey);

    void updateProgramState(int index);

    ObservableField<Boolean> getVisibleState();

    ObservableField<HearingAidProgram> getSelectedProgram();

    ObservableField<ConnectionState2> getConnectionState();

    ObservableField<ProfileValues> getFinetuning();

    ObservableField<Integer> getSettingValue();

    ObservableField<DeviceSettings> getProgramSetting();

    ObservableField<Boolean> getConnectionReady();

    ObservableField<List<HearingAidProgram>> getProgramList();

    ObservableField<Integer> getLeftVolume();

    ObservableField<Integer> getRightVolume();

    ObservableField<Boolean> getLeftEnabled();

    ObservableField<Boolean> getRightEnabled();

    ObservableField<Integer> getLeftValue();

    ObservableField<Integer> getRightValue();
}
