/*
 * Drives the sound mixer screen: a seek bar that balances two sources while fading their icons,
 * and a volume meter bar for the left and right volumes. onShow looks up the views, copies the
 * volumes from the FeaturesScreen view model, registers property callbacks on its observables and
 * uses the current program to enable or disable the mixer; onHide sends analytics for user changes
 * and removes those callbacks. Meter changes pass through updateValues to changeVolume3, and seek
 * bar moves go to setSoundMixerLevel and are kept in the setting value so the next onShow restores
 * them. The view fields are set in onShow, which must run before any listener or callback here
 * uses them.
 */
package com.dornevia.falcon.features.soundmixer;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.databinding.Observable;
import androidx.databinding.ObservableField;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dornevia.dua.R;
import com.dornevia.android.util.log.LogDispatcher;
import com.dornevia.falcon.BaseFragment;
import com.dornevia.falcon.BaseViewModel;
import com.dornevia.falcon.ScreenView;
import com.dornevia.falcon.DorneviaApp;
import com.dornevia.falcon.analytics.AnalyticsEvent;
import com.dornevia.falcon.controls.dialogs.DialogHolderFragment;
import com.dornevia.falcon.controls.soundmixer.SoundMixerSeekBar;
import com.dornevia.falcon.controls.soundmixer.SoundMixerState;
import com.dornevia.falcon.controls.volumecontrol.VolumeMeterBarLayout;
import com.dornevia.falcon.controls.volumecontrol.VolumeMeterListener;
import com.dornevia.falcon.drawables.FadeAnimations;
import com.dornevia.falcon.drawables.HomeScreenDrawables;
import com.dornevia.falcon.feature.Screen;
import com.dornevia.falcon.features.FeaturesScreen;
import com.dornevia.falcon.home.SoundMixerListener;
import com.dornevia.falcon.service.hearigaids.DeviceManager;
import com.dornevia.falcon.service.hearigaids.HearingAidProgram;
import com.dornevia.falcon.util.ObservableFieldCallback;
import com.dornevia.widexui.help.HelpItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SoundMixerPresenter extends BaseViewModel implements SeekBar.OnSeekBarChangeListener,
        VolumeMeterListener, SoundMixerListener {

    /**
     * Log tag passed to every LogDispatcher.debug call in this class.
     */
    private static final String TAG = "b";

    // Sound mixer items
    private TextView telecoilText;
    /**
     * Assigned in onShow only when the fragment tagged vm_fragment is added; while it is null,
     * onShow skips setting up the meter.
     */
    private VolumeMeterBarLayout volumeMeterBar;
    private SoundMixerSeekBar seekBar;
    private TextView surroundingsText;
    private ImageView surroundingsIcon;
    private ImageView telecoilIcon;
    private TextView soundMixerText;
    /**
     * Local copies of the side volumes that updateValues works from; null marks a side that is not
     * in use in single-side modes.
     */
    private final ObservableField<Integer> leftValue = new ObservableField<>();
    private final ObservableField<Integer> rightValue = new ObservableField<>();

    /**
     * Set once the user moves the volume meter or the seek bar; reportChanges reads them on hide
     * to choose which analytics events to send.
     */
    private boolean telecoilChanged = false;
    private boolean seekBarChanged = false;

    // view model object for this view.
    private final FeaturesScreen viewModel;

    /**
     * The view model is set on the fragment before it is added under the tag vm_fragment, the tag
     * onShow later looks up; commitNow adds it synchronously, so the fragment is in the manager
     * when attach returns.
     */
    public static void attach(ScreenView view, int state, BaseFragment fragment) {
        fragment.setViewModel(new SoundMixerPresenter(view, state, fragment));

        view.getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.placeholder, fragment, "vm_fragment")
                .commitNow();
    }

    @Override
    public void onTap() {
        // noop
    }

    /**
     * The cast means the view must be a FeaturesScreen, or construction throws ClassCastException.
     */
    public SoundMixerPresenter(ScreenView view, int stateIndex, BaseFragment fragment) {
        super(view, stateIndex, fragment);
        viewModel = (FeaturesScreen) view;
    }

    @Override
    public void onShow() {
        // Records in SoundMixerState that the mixer screen has been opened.
        new SoundMixerState(view.getBaseContext()).setSoundMixerOpened(true);

        // configure top toolbar
        configureToolbar(true, R.string.general_sound_mixer);

        telecoilText = view.findViewById(R.id.txt_Telecoil);
        surroundingsText = view.findViewById(R.id.txt_Surroundings);
        soundMixerText = view.findViewById(R.id.txt_soundMixer);

        seekBar = view.findViewById(R.id.sb_sound_mixer);
        seekBar.setOnSeekBarChangeListener(this);
        surroundingsIcon = view.findViewById(R.id.sm_Surroundings);
        telecoilIcon = view.findViewById(R.id.sm_Telecoil);
        final View helpHolder = view.findViewById(R.id.view_helpHolder);

        // The overlay dialog holder stays hidden until the help listener shows it.
        dialogFragment = (DialogHolderFragment) view.getSupportFragmentManager().findFragmentById(R.id.frag_overlay);
        dialogFragment.hide();

        // Seeding the local copies gives updateValues the current gap between the sides before the
        // user first moves the meter.
        leftValue.set(viewModel.getLeftVolume().get());
        rightValue.set(viewModel.getRightVolume().get());

        // Connection state changes make the view model reread the volumes.
        viewModel.getConnectionState().addOnPropertyChangedCallback(modeChangedCallback);
        viewModel.setHomeView(this);
        setHelpClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show the help menu on top of the screen
                List<HelpItem> helpItems = new ArrayList<>();

                // Each help item points at a view on screen: the seek bar for the mixer, and
                // helpHolder for the volume.
                helpItems.add(new HelpItem(R.string.general_sound_mixer, R.string.help_sound_mixer_mixer, seekBar));
                helpItems.add(new HelpItem(R.string.general_volume, R.string.help_sound_mixer_volume, helpHolder));

                dialogFragment.showHelpItems(helpItems);
                dialogFragment.show();
                AnalyticsEvent.helpUsedOnScreen(Screen.SOUND_MIXER).send();

            }
        });

        // The meter is looked up only once the fragment tagged vm_fragment is added, as done by
        // attach.
        Fragment fragment = view.getSupportFragmentManager().findFragmentByTag("vm_fragment");
        FragmentManager fm = fragment.isAdded() ? fragment.getChildFragmentManager() : null;
        if (fm != null) {
            volumeMeterBar = view.findViewById(R.id.volumeControl);
        }

        if (volumeMeterBar != null) {
            // The meter runs from 0 to volumeSteps - 1, so a program with 10 steps gives 0 to 9;
            // requireNonNull throws when no program is selected.
            int volumeSteps = Objects.requireNonNull(viewModel.getSelectedProgram().get()).getVolumeSteps();
            volumeMeterBar.setMaxValue(volumeSteps - 1);
            // The starting position comes from getMixerProgress, and this presenter is registered
            // as the meter's listener only afterwards.
            volumeMeterBar.setProgress(getMixerProgress());
            volumeMeterBar.setVolumeMeterChangeListener(this);
        }

        // Apply the current program
        loadBackground(DorneviaApp.getInstance().getHearingAidService().getHaDeviceService().getCurrentVolume());

        // If the user previously changed the mixer value set is on again
        if (((FeaturesScreen)view).getSettingValue().get() != null) {
            // The null check on the line above guards this unboxing; the saved position comes from
            // onStopTrackingTouch on an earlier visit.
            int value = ((FeaturesScreen)view).getSettingValue().get();
            setMixerProgress(value);
        }

        // notifyChange runs the callbacks at once, so loadBackground is applied again for the
        // selected program, not only the device service's current one.
        viewModel.getSelectedProgram().addOnPropertyChangedCallback(hearingAidChangedCallback);
        viewModel.getSelectedProgram().notifyChange();

        // The side callbacks are registered before readVolumes so any value it sets reaches the
        // meter through them.
        viewModel.getLeftVolume().addOnPropertyChangedCallback(leftChangedCallback);
        viewModel.getRightVolume().addOnPropertyChangedCallback(rightChangedCallback);
        viewModel.readVolumes();

        viewModel.getSettingValue().addOnPropertyChangedCallback(percentageChangedCallback);
        viewModel.getVisibleState().addOnPropertyChangedCallback(connectionCallback);

        // The mixer items fade in once everything above is set up.
        FadeAnimations.startFadeInAnimation(view.findViewById(R.id.soundMixerItemsHolder));
    }

    @Override
    public void onHide() {
        // Analytics go out first, then the six callbacks added in onShow are removed so they no
        // longer touch this presenter's views.
        reportChanges();

        viewModel.getSelectedProgram().removeOnPropertyChangedCallback(hearingAidChangedCallback);
        viewModel.getLeftVolume().removeOnPropertyChangedCallback(leftChangedCallback);
        viewModel.getRightVolume().removeOnPropertyChangedCallback(rightChangedCallback);
        viewModel.getSettingValue().removeOnPropertyChangedCallback(percentageChangedCallback);
        viewModel.getVisibleState().removeOnPropertyChangedCallback(connectionCallback);
        viewModel.getConnectionState().removeOnPropertyChangedCallback(modeChangedCallback);
    }

    /**
     * With no current program nothing is sent, even when a flag is set; the mixer event carries
     * the seek bar's final progress, and the volume event carries the device list.
     */
    private void reportChanges() {
        DeviceManager deviceManager = DorneviaApp.getInstance().getHearingAidService().getHaDeviceService();
        HearingAidProgram program = deviceManager.getCurrentVolume();

        if (program == null) {
            return;
        }

        if (seekBarChanged) {
            AnalyticsEvent.mixerExitScreenMixer(program, seekBar.getProgress()).send();
        }

        if (telecoilChanged) {
            AnalyticsEvent.mixerExitScreenVolume(deviceManager.getDevices()).send();
        }
    }

    /**
     * Maps the program type to the mixer state: Zen enables it only when muted, MT enables it,
     * Standard disables it, and other types leave it as it was. A special mic then overrides all
     * of these and enables the mixer with the stream label. A null program changes nothing.
     */
    private void loadBackground(HearingAidProgram volume) {
        if (volume != null) {
            switch (volume.getProgramType()) {
                case Zen:
                    if (volume.isMuted()) {
                        enableMixer();
                        telecoilText.setText(R.string.sound_mixer_zen);
                    } else { // Standard
                        disableMixer();
                        telecoilText.setText("");
                    }
                    break;
                case MT:
                    enableMixer();
                    telecoilText.setText(R.string.sound_mixer_mt);
                    break;
                case Standard:
                    disableMixer();
                    telecoilText.setText("");
                    break;
                default:
                    // ignore
                    break;
            }

            if (volume.isSpecialMicOn()) {
                enableMixer();
                telecoilText.setText(R.string.sound_mixer_stream);
            }
        }
    }

    /**
     * Besides disabling input, this removes the seek bar listener and greys the icons and the
     * three labels with the normal meter colour.
     */
    private void disableMixer() {
        seekBar.setEnabled(false);
        seekBar.setOnSeekBarChangeListener(null);
        seekBar.setTag(R.drawable.volume_control_background, R.drawable.volume_control_background);
        surroundingsIcon.setImageDrawable(HomeScreenDrawables.getSoundMixerDisabledIcon(
                view.getBaseContext(), R.drawable.sound_mixer_max_min));
        telecoilIcon.setImageDrawable(HomeScreenDrawables.getSoundMixerDisabledIcon(
                view.getBaseContext(), R.drawable.sound_mixer_min_max));
        telecoilText.setTextColor(view.getBaseContext().getResources().getColor(R.color.volume_meter_bar_normal, null));
        surroundingsText.setTextColor(view.getBaseContext().getResources().getColor(R.color.volume_meter_bar_normal, null));
        soundMixerText.setTextColor(view.getBaseContext().getResources().getColor(R.color.volume_meter_bar_normal, null));
    }

    /**
     * Mirrors disableMixer: input and the listener come back, and the icons and labels switch to
     * the enabled look.
     */
    private void enableMixer() {
        seekBar.setEnabled(true);
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setTag(R.drawable.sound_mixer_progress, R.drawable.sound_mixer_progress);
        surroundingsIcon.setImageDrawable(HomeScreenDrawables.getSoundMixerEnabledIcon(
                view.getBaseContext(), R.drawable.sound_mixer_max_min));
        telecoilIcon.setImageDrawable(HomeScreenDrawables.getSoundMixerEnabledIcon(
                view.getBaseContext(), R.drawable.sound_mixer_min_max));
        telecoilText.setTextColor(view.getBaseContext().getResources().getColor(R.color.volume_meter_bar_text, null));
        surroundingsText.setTextColor(view.getBaseContext().getResources().getColor(R.color.volume_meter_bar_text, null));
        soundMixerText.setTextColor(view.getBaseContext().getResources().getColor(R.color.volume_meter_bar_text, null));
    }

    /**
     * Returns the volume shown on the volume meter for the current side configuration.
     *
     * @return the left or right volume, or the larger of both
     */
    private int getMixerProgress() {
        // A side with no value counts as 1 here.
        int left = viewModel.getLeftVolume().get() != null ? viewModel.getLeftVolume().get() : 1;
        int right = viewModel.getRightVolume().get() != null ? viewModel.getRightVolume().get() : 1;
        HearingAidProgram volume = DorneviaApp.getInstance().getHearingAidService().getHaDeviceService().getCurrentVolume();
        switch (viewModel.getConnectionState().get()) {
            // With both sides connected the louder side is shown: left 5 and right 3 give 5. If
            // the program is locked and only one side is enabled, that side wins instead, so with
            // only the right enabled the result is 3.
            case TwoOfTwo:
                // max
                int max = left > right ? left : right;

                // If telecoil but not surroundings is on
                if (viewModel.getRightEnabled().get() && !viewModel.getLeftEnabled().get() && volume.isLocked()) {
                    return right;
                }
                // If surroundings but not telecoil is on
                if (viewModel.getLeftEnabled().get() && !viewModel.getRightEnabled().get() && volume.isLocked()) {
                    return left;
                }
                return max;

            case LeftOfTwo:
            case LeftOfOne:
                return left;

            case RightOfTwo:
            case RightOfOne:
                return right;

            // Any other connection state shows the right side.
            default:
                return right;
        }
    }


    /**
     * Changes rightValue and leftValue
     * @param value new number
     *
     */
    private void updateValues(int value) {
        // A missing side counts as 0. With both sides connected the louder side takes the new
        // value and the other keeps the gap, so left 6, right 4 and value 8 give left 8 and right
        // 6. A result below 0 is clamped: value 1 then gives left 1 and right 0. Equal sides both
        // take the value.
        int left = leftValue.get() != null ? leftValue.get() : 0;
        int right = rightValue.get() != null ? rightValue.get() : 0;
        switch (viewModel.getConnectionState().get()) {
            case TwoOfTwo:
                if (left == right) {
                    leftValue.set(value);
                    rightValue.set(value);
                }
                else if (left > right) {
                    // set the new value on the current side
                    leftValue.set(value);
                    // change the other side to keep same gap
                    int newRightValue = leftValue.get() - (left - right);
                    // Avoid negative values
                    newRightValue = newRightValue < 0 ? 0:newRightValue;
                    rightValue.set(newRightValue);
                } else if (right > left) {
                    // set the new value on the current side
                    rightValue.set(value);
                    // change the other side to keep same gap
                    int newLeftValue = rightValue.get() - (right - left);
                    // Avoid negative values
                    newLeftValue = newLeftValue < 0 ? 0:newLeftValue;
                    leftValue.set(newLeftValue);
                }
                break;
            // In single-side modes the unused side is cleared to null, and onVolumeChanged sends
            // it as -1.
            case RightOfTwo:
            case RightOfOne:
                rightValue.set(value);
                leftValue.set(null);
                break;

            case LeftOfTwo:
            case LeftOfOne:
                leftValue.set(value);
                rightValue.set(null);
                break;

            // For other connection states the local values stay as they were.
            default:
                //ignore
                break;
        }
    }

    // region VolumeMeterListener
    @Override
    public void onVolumeChanged(int progress, boolean fromUser) {
        // Remember user changes for the report on exit
        telecoilChanged |= fromUser;

        // Change the value
        updateValues(progress);

        // A side that is null, which happens in single-side modes, goes to changeVolume3 as -1.
        int left = leftValue.get() != null ? leftValue.get() : -1;
        int right = rightValue.get() != null ? rightValue.get() : -1;

        // set new values in view model
        viewModel.changeVolume3(left, right, fromUser);

    }

    // endregion

    // region SeekBar.OnSeekBarChangeListener

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // setProgress calls from code arrive with fromUser false, so the call to setMixerProgress
        // below does not loop back into this block.
        if (fromUser) {
            seekBarChanged |= fromUser;
            setMixerProgress(seekBar.getProgress());
            LogDispatcher.debug(TAG, "onProgressChanged() | progress = " + seekBar.getProgress());
            // The level is sent on every drag step; onStopTrackingTouch sends the final one again.
            viewModel.setSoundMixerLevel(seekBar.getProgress());
        }
    }

    /**
     * Applies the mixer progress to the seek bar and fades the two icons accordingly.
     */
    private void setMixerProgress(int progress) {
        // Each icon's alpha moves in step with the progress: 0 gives 1.2 and 0.2, 50 gives 0.7 for
        // both, and 100 gives 0.2 and 1.2.
        surroundingsIcon.setAlpha((float)(120-progress) / (float)100);
        telecoilIcon.setAlpha((float)(20 + progress) / (float)100);
        seekBar.setProgress(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        LogDispatcher.debug(TAG, "onStartTrackingTouch() | progress = " + seekBar.getProgress());
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        LogDispatcher.debug(TAG, "onStopTrackingTouch() | progress = " + seekBar.getProgress());
        // Storing the setting value makes percentageChangedCallback call setMixerProgress again,
        // but only when the value differs, because ObservableField notifies only on a change.
        viewModel.setSoundMixerLevel(seekBar.getProgress());
        // saving the value so we can get it when is back on
        viewModel.getSettingValue().set(seekBar.getProgress());
    }

    // endregion

    // region SoundMixerListener

    @Override
    public void onTvStreamingStarted() {
        // Streaming gets the same look as a special mic in loadBackground: the mixer is enabled
        // with the stream label.
        enableMixer();
        telecoilText.setText(R.string.sound_mixer_stream);
    }

    @Override
    public void onTvStreamingStopped() {
        // Stopping disables the mixer whatever the current program type is.
        disableMixer();
        telecoilText.setText("");
    }

    // endregion


    // region Observable.OnPropertyChangedCallback's

    /**
     * Refreshes the view model when the side configuration changes.
     */
    private final Observable.OnPropertyChangedCallback modeChangedCallback = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable observable, int i) {
            // Rereading the volumes reaches the meter through the left and right callbacks.
            viewModel.readVolumes();
        }
    };

    /**
     * Updates the mixer state when the current program changes.
     */
    private final Observable.OnPropertyChangedCallback hearingAidChangedCallback = new ObservableFieldCallback<HearingAidProgram>() {
        @Override
        public void onFieldChanged(ObservableField<HearingAidProgram> field) {
            // A null program leaves the mixer state unchanged, since loadBackground ignores it.
            HearingAidProgram program = field.get();
            loadBackground(program);
        }
    };

    private final Observable.OnPropertyChangedCallback leftChangedCallback = new ObservableFieldCallback<Integer>() {
        @Override
        public void onFieldChanged(ObservableField<Integer> field) {
            // The local copy is kept in step, but the meter position is worked out again from the
            // view model's values through getMixerProgress.
            leftValue.set(field.get());
            volumeMeterBar.updateVolume(getMixerProgress());
        }
    };

    private final Observable.OnPropertyChangedCallback rightChangedCallback = new ObservableFieldCallback<Integer>() {
        @Override
        public void onFieldChanged(ObservableField<Integer> field) {
            // Same as the left callback, for the right side.
            rightValue.set(field.get());
            volumeMeterBar.updateVolume(getMixerProgress());
        }
    };

    private final Observable.OnPropertyChangedCallback percentageChangedCallback = new ObservableFieldCallback<Integer>() {
        @Override
        public void onFieldChanged(ObservableField<Integer> field) {
            // The stored percentage is unboxed and applied to the icons and the seek bar;
            // setProgress from code does not send a level back.
            int percentage = field.get();
            LogDispatcher.debug(TAG, "mSoundMixerPercentagePropertyChanged onPropertyChanged() | percentage = " + percentage);
            setMixerProgress(percentage);
        }
    };

    // endregion
}
