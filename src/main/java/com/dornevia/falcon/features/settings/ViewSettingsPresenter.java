/*
 * Shows a read-only summary of one hearing aid program: its background, image and label, the
 * program it is based on, per-side volume, surroundings, sound mixer and three band levels. onShow
 * reads the program from the intent, looks up every view, registers two callbacks on the
 * activity's observables and then asks the activity to update the state for that program key. Each
 * new DeviceSettings from the program-setting observable rerenders every section. Any change of
 * the selected program finishes the activity. onHide removes both callbacks, and the update
 * helpers rely on program and hearingAidState having been set first.
 */
package com.dornevia.falcon.features.settings;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.Observable;
import androidx.databinding.ObservableField;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.dornevia.dua.R;
import com.dornevia.falcon.BaseFragment;
import com.dornevia.falcon.BaseViewModel;
import com.dornevia.falcon.BindingLookup;
import com.dornevia.falcon.ScreenView;
import com.dornevia.falcon.drawables.DirectionalFocus;
import com.dornevia.falcon.drawables.FadeAnimations;
import com.dornevia.falcon.drawables.HomeScreenDrawables;
import com.dornevia.falcon.cache.BackgroundFadeTarget;
import com.dornevia.falcon.features.FeaturesScreen;
import com.dornevia.falcon.model.ProfileValues;
import com.dornevia.falcon.program.ProgramInfo;
import com.dornevia.falcon.service.hearigaids.HearingAidProgram;
import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState2;
import com.dornevia.falcon.service.hearigaids.config.side.ProgramFamily;
import com.dornevia.falcon.service.hearigaids.model.DeviceProgram;
import com.dornevia.falcon.service.hearigaids.status.DeviceSettings;
import com.dornevia.falcon.util.ObservableFieldCallback;

public class ViewSettingsPresenter extends BaseViewModel {

    /**
     * The screen passed in, cast to FeaturesScreen in the constructor; it supplies the intent,
     * views, observables and connection state.
     */
    private final FeaturesScreen activity;
    /**
     * These view fields stay null until onShow looks them up, so the update methods must not run
     * before it.
     */
    private LinearLayout containerLayout;
    private ImageView programBackground;
    private ImageView programImage;
    private TextView programText;
    private TextView basedOnValue;
    private TextView volumeValue;
    private LinearLayout leftRightLayout;
    private TextView volumeRightValue;
    private TextView volumeLeftValue;
    private ImageView muteImage;
    private LinearLayout surroundingsLayout;
    private TextView surroundingsValue;
    private LinearLayout soundMixerLayout;
    private TextView soundMixerValue;
    private TextView bassValue;
    private TextView middleValue;
    private TextView trebleValue;

    /**
     * Latest settings from the program-setting observable; stateCallback4 assigns it before any
     * update method reads it.
     */
    private DeviceSettings hearingAidState;

    /**
     * Program taken from the intent extra in onShow; the update methods read its lock and mute
     * flags, its type and its based-on key.
     */
    private HearingAidProgram program;

    /**
     * Attaches a new presenter to the fragment and adds the fragment to the screen.
     */
    public static void attach(ScreenView screen, int layoutId, BaseFragment fragment) {
        // The model is set on the fragment before commitNow, which runs the transaction
        // synchronously, so it is in place when the fragment is added.
        ViewSettingsPresenter model = new ViewSettingsPresenter(screen, layoutId, fragment);
        fragment.setViewModel(model);
        screen.getSupportFragmentManager().beginTransaction()
                .add(R.id.placeholder, fragment, "vm_fragment")
                .commitNow();
    }

    //region Constructor
    private ViewSettingsPresenter(ScreenView screen, int layoutId, BaseFragment fragment) {
        super(screen, layoutId, fragment);
        // Throws ClassCastException if the screen is not a FeaturesScreen.
        this.activity = (FeaturesScreen) screen;
    }

    //endregion

    @Override
    public void onShow() {
        configureToolbar(true, R.string.general_view_settings);

        // The intent must carry a HearingAidProgram under this key, because
        // program.getProgramKey() is called at the end of onShow.
        program = (HearingAidProgram) activity.getIntent().getParcelableExtra("SoundMenuFragment_EXTRA_PROGRAM_KEY");

        containerLayout = activity.findViewById(R.id.view_settings_container_linear_layout);
        programBackground = activity.findViewById(R.id.selected_program_background);
        programImage = activity.findViewById(R.id.selected_program_image_view);
        programText = activity.findViewById(R.id.selected_program_text_view);
        basedOnValue = activity.findViewById(R.id.based_on_value_text_view);
        volumeValue = activity.findViewById(R.id.volume_value_text_view);
        leftRightLayout = activity.findViewById(R.id.left_right_linear_layout);
        volumeRightValue = activity.findViewById(R.id.volume_right_value_text_view);
        volumeLeftValue = activity.findViewById(R.id.volume_left_value_text_view);
        muteImage = activity.findViewById(R.id.mute_image_view);
        // The mute icon is set once here; updateVolumeLayout only toggles its visibility.
        muteImage.setImageDrawable(HomeScreenDrawables.getMutedViewSettingsIcon(activity.getBaseContext()));
        surroundingsLayout = activity.findViewById(R.id.surroundings_linear_layout);
        surroundingsValue = activity.findViewById(R.id.surroundings_value_text_view);
        soundMixerLayout = activity.findViewById(R.id.sound_mixer_linear_layout);
        soundMixerValue = activity.findViewById(R.id.sound_mixer_value_text_view);
        bassValue = activity.findViewById(R.id.bass_value_text_view);
        middleValue = activity.findViewById(R.id.middle_value_text_view);
        trebleValue = activity.findViewById(R.id.treble_value_text_view);

        // Both callbacks are registered before the update request, so any change that request
        // makes to these observables reaches them.
        activity.getProgramSetting().addOnPropertyChangedCallback(stateCallback4);
        activity.getSelectedProgram().addOnPropertyChangedCallback(finishCallback);

        activity.updateProgramState(program.getProgramKey());

    }

    @Override
    public void onHide() {
        // The callback fields are final, so these are the same instances that onShow added.
        activity.getProgramSetting().removeOnPropertyChangedCallback(stateCallback4);
        activity.getSelectedProgram().removeOnPropertyChangedCallback(finishCallback);
    }

    /**
     * Rerenders the whole screen on each new DeviceSettings. hearingAidState is stored first
     * because the volume, surroundings, sound mixer and band updates all read it.
     */
    private final Observable.OnPropertyChangedCallback stateCallback4 = new ObservableFieldCallback<DeviceSettings>() {
        @Override
        public void onFieldChanged(ObservableField<DeviceSettings> field) {

            hearingAidState = field.get();
            // Decides where setVisible takes the "based on" label from.
            boolean isFocus = DeviceProgram.isFocusKey(program.getBasedOnProgramKey());
            containerLayout.setVisibility(View.VISIBLE);
            onGeofenceRemoved();
            updateProgramLabel();
            setVisible(isFocus);
            updateVolumeLayout();
            updateSurroundings();
            updateSoundMixer();
            updateBandLevels();
        }
    };

    /**
     * Loads the program background through the binding lookup. The label string from ProgramInfo
     * is both the thing loaded and the cache signature, so a different label gets its own Glide
     * cache entry instead of a cached image from another label. It returns without loading when
     * program is null.
     */
    private void onGeofenceRemoved() {
        if (program == null)
            return;

        ProgramInfo programInfo = ProgramInfo.fromData(program);
        String labelKey = programInfo.getLabel(activity.getBaseContext());

        RequestOptions options = new RequestOptions().signature(new ObjectKey(labelKey));
        BindingLookup.getBinding(getContentView())
                .loadString(labelKey)
                .withoutAnimation()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .applyOptions(options)
                .into(new BackgroundFadeTarget(programBackground));
    }

    private void updateProgramLabel() {
        // The image depends on both the program and the current connection state, so it is rebuilt
        // on every state update.
        Drawable image = DirectionalFocus.getFocusDrawable(activity.getBaseContext(), program, activity.getConnectionState().get());

        // Each view is hidden before its new content is set and is then handed to
        // FadeAnimations.fadeIn.
        programImage.setVisibility(View.GONE);
        programImage.setImageDrawable(image);
        FadeAnimations.fadeIn(programImage);

        programText.setVisibility(View.GONE);
        programText.setText(ProgramInfo.fromData(program).getLocalizedLabel());
        FadeAnimations.fadeIn(programText);
    }

    /**
     * For a focus program, the "based on" label comes from the DeviceProgram template for its type.
     * Otherwise it comes from the activity's program with the same type. If createProgram returns
     * null, the label is built from an empty HearingAidProgram.
     */
    private void setVisible(boolean isFocus) {
        // Builds the program whose label is shown as "based on"
        HearingAidProgram displayProgram = new HearingAidProgram();

        if (isFocus) {
            DeviceProgram temp = DeviceProgram.createProgram(program.getBasedOnProgramKey());
            if (temp != null) {
                displayProgram.setSmartSpeakA(temp.getSmartSpeakA());
                displayProgram.setSmartSpeakB(temp.getSmartSpeakB());
                displayProgram.setProgramKey(temp.getProgramKey());
                displayProgram.setIcon(temp.getIcon());
            }
        }
        else {
            // The empty program built above is replaced by the activity's entry for the based-on
            // key.
            displayProgram = activity.getDevice(program.getBasedOnProgramKey());
        }

        basedOnValue.setText(ProgramInfo.fromData(displayProgram).getLocalizedLabel());

    }

    /**
     * Chooses between the mute icon, one volume number, or separate left and right values, based
     * on the connection state. Stored levels are zero-based and shown plus one, so a stored 4 is
     * displayed as "5".
     */
    private void updateVolumeLayout() {
        ConnectionState2 state = activity.getConnectionState().get();
        boolean leftEnabled = hearingAidState.getLeft().getEnabled();
        boolean rightEnabled = hearingAidState.getRight().getEnabled();
        // A missing side gets -1, which is displayed as "0" after the +1.
        int leftValue = (hearingAidState.getLeft() != null) ? hearingAidState.getLeft().getLevel() : -1;
        int rightValue = (hearingAidState.getRight() != null) ? hearingAidState.getRight().getLevel() : -1;

        // A connection state with no case below leaves the volume views as they were.
        switch (state) {
            case TwoOfTwo:

                // Only when the program is locked and both sides are enabled does the mute icon
                // replace all numbers.
                if (program.isLocked() && leftEnabled && rightEnabled) {
                    muteImage.setVisibility(View.VISIBLE);
                    leftRightLayout.setVisibility(View.GONE);
                    volumeValue.setVisibility(View.GONE);
                } else if (leftValue == rightValue) {
                    muteImage.setVisibility(View.GONE);
                    leftRightLayout.setVisibility(View.GONE);
                    volumeValue.setVisibility(View.VISIBLE);
                    volumeValue.setText(String.valueOf(leftValue + 1));
                } else {
                    muteImage.setVisibility(View.GONE);
                    leftRightLayout.setVisibility(View.VISIBLE);
                    volumeValue.setVisibility(View.GONE);

                    // Levels differ: left 2 and right 5 on an unlocked program show "3" and "6".
                    // On a locked program, an enabled side shows the muted text instead.
                    if (program.isLocked() && rightEnabled)
                        volumeRightValue.setText(R.string.general_muted);
                    else
                        volumeRightValue.setText(String.valueOf(rightValue + 1));

                    if (program.isLocked() && leftEnabled)
                        volumeLeftValue.setText(R.string.general_muted);
                    else
                        volumeLeftValue.setText(String.valueOf(leftValue + 1));
                }
                break;

            // Only the left side is reported, so the single number comes from leftValue.
            case LeftOfOne:

                if (program.isLocked() && leftEnabled) {
                    muteImage.setVisibility(View.VISIBLE);
                    leftRightLayout.setVisibility(View.GONE);
                    volumeValue.setVisibility(View.GONE);
                } else {
                    muteImage.setVisibility(View.GONE);
                    leftRightLayout.setVisibility(View.GONE);
                    volumeValue.setVisibility(View.VISIBLE);
                    volumeValue.setText(String.valueOf(leftValue + 1));
                }
                break;

            // Mirror of the left-only case, using rightValue.
            case RightOfOne:

                if (program.isLocked() && rightEnabled) {
                    muteImage.setVisibility(View.VISIBLE);
                    leftRightLayout.setVisibility(View.GONE);
                    volumeValue.setVisibility(View.GONE);
                } else {
                    muteImage.setVisibility(View.GONE);
                    leftRightLayout.setVisibility(View.GONE);
                    volumeValue.setVisibility(View.VISIBLE);
                    volumeValue.setText(String.valueOf(rightValue + 1));
                }
                break;

            // Two devices are expected but only the left one is present, so the right field shows
            // the unknown string.
            case LeftOfTwo:
                muteImage.setVisibility(View.GONE);
                leftRightLayout.setVisibility(View.VISIBLE);
                volumeValue.setVisibility(View.GONE);
                volumeRightValue.setText(R.string.battery_unknown);

                if (program.isLocked() && leftEnabled)
                    volumeLeftValue.setText(R.string.general_muted);
                else
                    volumeLeftValue.setText(String.valueOf(leftValue + 1));

                break;

            // Mirror of LeftOfTwo: the left field shows the unknown string.
            case RightOfTwo:
                muteImage.setVisibility(View.GONE);
                leftRightLayout.setVisibility(View.VISIBLE);
                volumeValue.setVisibility(View.GONE);
                volumeLeftValue.setText(R.string.battery_unknown);

                if (program.isLocked() && rightEnabled)
                    volumeRightValue.setText(R.string.general_muted);
                else
                    volumeRightValue.setText(String.valueOf(rightValue + 1));
                break;
        }
    }

    /**
     * Packs the volume, program and balance values of DeviceSettings into an array in that order.
     * It decodes the array with ProfileValues.fromEncoded and shows the first three decoded values
     * as bass, middle and treble.
     */
    private void updateBandLevels() {
        ProfileValues profileValues = ProfileValues.fromEncoded(new int[]{hearingAidState.getVolume(), hearingAidState.getProgram(), hearingAidState.getBalance()});
        bassValue.setText(String.valueOf(profileValues.getValues()[0]));
        middleValue.setText(String.valueOf(profileValues.getValues()[1]));
        trebleValue.setText(String.valueOf(profileValues.getValues()[2]));
    }

    private void updateSurroundings() {
        //Surroundings are hidden when the program is locked or either side is disabled
        if (program.isLocked() || !hearingAidState.getLeft().getEnabled() || !hearingAidState.getRight().getEnabled()) {
            surroundingsLayout.setVisibility(View.GONE);
        } else {
            //Surroundings layout only displays off
            surroundingsLayout.setVisibility(View.VISIBLE);
            surroundingsValue.setText(R.string.sound_mixer_surroundings_off);
        }
    }

    /**
     * The sound mixer row is shown only for a muted program. Tone is compared with 50: a tone of
     * 30 shows surroundings-more, 70 shows zen-more for a Zen-family program and mt-more for any
     * other family, and exactly 50 shows equal.
     */
    private void updateSoundMixer() {
        if (program.isMuted()) {
            soundMixerLayout.setVisibility(View.VISIBLE);

            int value = hearingAidState.getTone();
            int labelRes;
            if (value < 50) {
                labelRes = R.string.sound_mixer_surroundings_more;
            } else if (value > 50) {
                labelRes = (program.getProgramType() == ProgramFamily.Zen) ? R.string.sound_mixer_zen_more : R.string.sound_mixer_mt_more;
            } else {
                labelRes = R.string.sound_mixer_equal;
            }

            soundMixerValue.setText(labelRes);

        } else {
            soundMixerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Finishes the activity on any change of the selected program, whatever its new value, so this
     * summary never shows a program other than the one it opened with.
     */
    private final Observable.OnPropertyChangedCallback finishCallback = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            activity.finish();
        }
    };
}
