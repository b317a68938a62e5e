/*
 * Drives a three-band (bass, middle, treble) equalizer screen. Seek bar drags and preset taps
 * become a gain triple that is applied to the host's profile, and a curve is drawn through the
 * three thumbs. Data moves through observable fields. onProgressChanged writes each thumb's screen
 * point into a position field, and that field's listener redraws the curve once all three points
 * are known. Releasing a bar or tapping a preset writes gains, whose listener highlights a
 * matching preset and, when userAdjusting is set, pushes the profile to the host and its
 * finetuning field. Finetuning changes flow back into gains and the bars, and onShow registers
 * every callback that onHide removes, so the two must stay paired.
 */
package com.dornevia.falcon.features.equalizer;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.databinding.Observable;
import androidx.databinding.ObservableField;

import com.dornevia.android.util.ArrayUtils;
import com.dornevia.dua.R;
import com.dornevia.falcon.BaseFragment;
import com.dornevia.falcon.BaseViewModel;
import com.dornevia.falcon.ScreenView;
import com.dornevia.falcon.analytics.AnalyticsEvent;
import com.dornevia.falcon.controls.dialogs.DialogHolderFragment;
import com.dornevia.falcon.controls.equalizer.EqualizerSeekBar;
import com.dornevia.falcon.controls.equalizer.EqualizerView;
import com.dornevia.falcon.drawables.FadeAnimations;
import com.dornevia.falcon.drawables.PresetIcons;
import com.dornevia.falcon.feature.Screen;
import com.dornevia.falcon.features.FeaturesScreen;
import com.dornevia.falcon.model.ProfileValues;
import com.dornevia.falcon.service.hearigaids.HearingAidProgram;
import com.dornevia.falcon.util.DeviceUtil;
import com.dornevia.falcon.util.ObservableFieldCallback;
import com.dornevia.widexui.help.HelpItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the listener for all three bars; onProgressChanged tells them apart by comparing against
 * bassBar, middleBar and trebleBar.
 */
public class EqualizerController extends BaseViewModel implements SeekBar.OnSeekBarChangeListener {

    private static final String TAG = EqualizerController.class.getSimpleName();

    /**
     * Each preset is a gain triple in bass, middle, treble order, the same index order used by
     * gains and by the bars in onStopTrackingTouch; applyPresetHighlight compares against these
     * exactly, so changing a value here also changes which bar positions light up that preset.
     */
    private static final Integer[] PRESET_1 = {0, 3, 0};
    private static final Integer[] PRESET_2 = {0, 3, 3};
    private static final Integer[] PRESET_3 = {0, 0, -2};
    private static final Integer[] PRESET_4 = {-2, 0, 0};

    /**
     * Cast once in the constructor; a ScreenView that is not a FeaturesScreen fails there with
     * ClassCastException.
     */
    private final FeaturesScreen host;

    private EqualizerView equalizerView;
    private EqualizerSeekBar bassBar;
    private EqualizerSeekBar middleBar;
    private EqualizerSeekBar trebleBar;
    private TextView bassStatus;
    private TextView middleStatus;
    private TextView trebleStatus;
    private TextView bassName;
    private TextView middleName;
    private TextView trebleName;
    private View bassPointer;
    private View middlePointer;
    private View treblePointer;
    private ImageView preset1Button;
    private ImageView preset2Button;
    private ImageView preset3Button;
    private ImageView preset4Button;
    private View presetsBar;

    /**
     * Set by a touch start or a preset tap and cleared by gainsListener once the profile is
     * applied, so only the first gains change after user input reaches host.applyProfile.
     */
    private boolean userAdjusting = false;
    /**
     * Records whether the user changed anything; commitChanges sends the exit analytics only when
     * it is true.
     */
    private boolean hasUserChange = false;

    /**
     * Last value shown by each bar's bubble, reapplied on the first pre-draw so the bubbles are
     * restored once the bars are measured.
     */
    private final ObservableField<Integer> bassValue = new ObservableField<>(0);
    private final ObservableField<Integer> middleValue = new ObservableField<>(0);
    private final ObservableField<Integer> trebleValue = new ObservableField<>(0);
    /**
     * Screen point {x, y} of each band's thumb, written by onProgressChanged; null until that bar
     * first reports progress, which keeps applyBands from drawing.
     */
    private final ObservableField<Integer[]> bassPosition = new ObservableField<>();
    private final ObservableField<Integer[]> middlePosition = new ObservableField<>();
    private final ObservableField<Integer[]> treblePosition = new ObservableField<>();
    /**
     * Current gain triple, starting flat at 0, 0, 0. ObservableField notifies only when the stored
     * reference changes, so a new array must be written to reach gainsListener.
     */
    private final ObservableField<Integer[]> gains = new ObservableField<>(new Integer[]{0, 0, 0});

    /**
     * Private so instances are made only through attach, which binds each one to its fragment.
     */
    private EqualizerController(final ScreenView host, final int layout, final BaseFragment fragment) {
        super(host, layout, fragment);
        this.host = (FeaturesScreen) host;
    }

    /**
     * The view model is set on the fragment before the fragment is added; commitNow attaches it
     * synchronously into R.id.placeholder under the tag "vm_fragment".
     */
    public static void attach(final ScreenView screen, final int layout, final BaseFragment fragment) {
        final EqualizerController controller = new EqualizerController(screen, layout, fragment);
        fragment.setViewModel(controller);
        screen.getSupportFragmentManager().beginTransaction().add(R.id.placeholder, fragment, "vm_fragment").commitNow();
    }

    @Override
    public void onShow() {
        configureToolbar(true, R.string.general_equalizer);
        // Listeners are registered first; the position listeners only call applyBands, which does
        // nothing while any position is still null.
        bassPosition.addOnPropertyChangedCallback(bassPositionListener);
        middlePosition.addOnPropertyChangedCallback(middlePositionListener);
        treblePosition.addOnPropertyChangedCallback(treblePositionListener);
        host.getVisibleState().addOnPropertyChangedCallback(connectionCallback);
        gains.addOnPropertyChangedCallback(gainsListener);
        equalizerView = host.findViewById(R.id.view_equalizer);
        equalizerView.setColour(((Activity) host).getResources().getColor(R.color.colorAccent, null));
        bassBar = host.findViewById(R.id.bar1);
        middleBar = host.findViewById(R.id.bar2);
        trebleBar = host.findViewById(R.id.bar3);
        // In right-to-left layouts each bar is turned 90 degrees, and alignLabel and
        // onProgressChanged mirror their x math to match.
        if (DeviceUtil.isRtlLayout(host.getBaseContext())) {
            bassBar.setRotation(90);
            middleBar.setRotation(90);
            trebleBar.setRotation(90);
        }
        bassBar.setOnSeekBarChangeListener(this);
        middleBar.setOnSeekBarChangeListener(this);
        trebleBar.setOnSeekBarChangeListener(this);
        bassStatus = host.findViewById(R.id.txt_bar1Status);
        middleStatus = host.findViewById(R.id.txt_bar2Status);
        trebleStatus = host.findViewById(R.id.txt_bar3Status);
        bassName = host.findViewById(R.id.txt_bar1Name);
        middleName = host.findViewById(R.id.txt_bar2Name);
        trebleName = host.findViewById(R.id.txt_bar3Name);
        bassPointer = host.findViewById(R.id.help_bar1Pointer);
        middlePointer = host.findViewById(R.id.help_bar2Pointer);
        treblePointer = host.findViewById(R.id.help_bar3Pointer);
        preset1Button = host.findViewById(R.id.btn_preset1);
        preset2Button = host.findViewById(R.id.btn_preset2);
        preset3Button = host.findViewById(R.id.btn_preset3);
        preset4Button = host.findViewById(R.id.btn_preset4);
        preset1Button.setTag(R.drawable.ic_equalizer_preset1);
        preset2Button.setTag(R.drawable.ic_equalizer_preset2);
        preset3Button.setTag(R.drawable.ic_equalizer_preset3);
        preset4Button.setTag(R.drawable.ic_equalizer_preset4);
        PresetIcons.showUnselected(preset1Button);
        PresetIcons.showUnselected(preset2Button);
        PresetIcons.showUnselected(preset3Button);
        PresetIcons.showUnselected(preset4Button);
        preset1Button.setOnClickListener(presetClickListener);
        preset2Button.setOnClickListener(presetClickListener);
        preset3Button.setOnClickListener(presetClickListener);
        preset4Button.setOnClickListener(presetClickListener);
        presetsBar = host.findViewById(R.id.presets_bar);

        // Hidden on entry; only the help click listener installed by showHelpOverlay shows it.
        dialogFragment = (DialogHolderFragment) host.getSupportFragmentManager().findFragmentById(R.id.frag_overlay);
        dialogFragment.hide();

        // Lay out the curve and labels once the bars have been measured
        bassBar.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {

                        // The curve view takes the bar's measured width as its height so the curve
                        // spans the bar's track; this is done here because measured sizes are zero
                        // before the first layout.
                        RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) equalizerView.getLayoutParams();
                        parms.height = bassBar.getMeasuredWidth();
                        equalizerView.setLayoutParams(parms);

                        alignLabel(bassBar, bassStatus);
                        alignLabel(middleBar, middleStatus);
                        alignLabel(trebleBar, trebleStatus);

                        alignLabel(bassBar, bassName);
                        alignLabel(middleBar, middleName);
                        alignLabel(trebleBar, trebleName);

                        alignLabel(bassBar, bassPointer);
                        alignLabel(middleBar, middlePointer);
                        alignLabel(trebleBar, treblePointer);

                        // Restores the stored bubble values now that the bars have a size.
                        bassBar.setBubbleValue(bassValue.get(), false);
                        middleBar.setBubbleValue(middleValue.get(), false);
                        trebleBar.setBubbleValue(trebleValue.get(), false);

                        showHelpOverlay();

                        // Removed after the first pass so this setup runs once per onShow.
                        bassBar.getViewTreeObserver().removeOnPreDrawListener(this);

                        // Returning false cancels this frame; the layout change above brings a
                        // fresh layout and draw with the labels in place.
                        return false;
                    }
                }
        );
        host.getFinetuning().addOnPropertyChangedCallback(equalizerListener);
        host.getSelectedProgram().addOnPropertyChangedCallback(stateCallback);

        FadeAnimations.startFadeInAnimation(host.findViewById(R.id.equalizerItemsHolder));
    }

    /**
     * All three position listeners do the same thing: redraw the curve whenever any band's point
     * moves.
     */
    private final Observable.OnPropertyChangedCallback bassPositionListener = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            applyBands();
        }
    };

    private final Observable.OnPropertyChangedCallback middlePositionListener = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            applyBands();
        }
    };

    private final Observable.OnPropertyChangedCallback treblePositionListener = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            applyBands();
        }
    };

    /**
     * Runs on every gains change; highlighting always happens, the profile is applied only when
     * userAdjusting is set.
     */
    private final Observable.OnPropertyChangedCallback gainsListener = new ObservableFieldCallback<Integer[]>() {

        @Override
        public void onFieldChanged(final ObservableField<Integer[]> field) {
            final Integer[] band = field.get();
            applyPresetHighlight(band);
            if (userAdjusting) {
                final ProfileValues profileValues = ProfileValues.wrap(ArrayUtils.toIntArray(band));
                host.applyProfile(profileValues);
                // Clearing the flag before finetuning.set matters: that set fires
                // equalizerListener, which writes gains and re-enters this method, and with the
                // flag cleared the nested call only highlights instead of applying the profile
                // again.
                userAdjusting = false;
                host.getFinetuning().set(profileValues);
            }

        }
    };

    private final View.OnClickListener presetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Both flags must be set before gains.set, because the set runs gainsListener
            // synchronously and it applies the profile only if userAdjusting is already true.
            userAdjusting = true;
            hasUserChange = true;
            final HearingAidProgram program = host.getSelectedProgram().get();
            String presetName = "";
            // Only the four preset buttons use this listener, so one case always matches and
            // presetName is never sent empty.
            switch (v.getId()) {
                case R.id.btn_preset1:
                    gains.set(PRESET_1);
                    presetName = "preset1";
                    break;
                case R.id.btn_preset2:
                    gains.set(PRESET_2);
                    presetName = "preset2";
                    break;
                case R.id.btn_preset3:
                    gains.set(PRESET_3);
                    presetName = "preset3";
                    break;
                case R.id.btn_preset4:
                    gains.set(PRESET_4);
                    presetName = "preset4";
                    break;
            }
            AnalyticsEvent.eqPresetUsed(presetName, program).send();
            bassBar.setBubbleValue(gains.get()[0], true);
            middleBar.setBubbleValue(gains.get()[1], true);
            trebleBar.setBubbleValue(gains.get()[2], true);
        }
    };

    private final Observable.OnPropertyChangedCallback equalizerListener = new ObservableFieldCallback<ProfileValues>() {

        @Override
        public void onFieldChanged(final ObservableField<ProfileValues> field) {

            // Mirrors finetuning into gains and the bars; field.get() must be non-null with at
            // least three values. When reached from gainsListener, userAdjusting has just been
            // cleared, so this gains write only updates the highlight.
            final int[] newValues = field.get().getValues();
            gains.set(ArrayUtils.toIntegerArray(newValues));

            bassBar.setBubbleValue(newValues[0], true);
            middleBar.setBubbleValue(newValues[1], true);
            trebleBar.setBubbleValue(newValues[2], true);
        }
    };

    /**
     * Draws the curve only once all three thumb points exist; each point is {x, y} as built in
     * onProgressChanged.
     */
    private void applyBands() {

        Integer[] bassMiddle = bassPosition.get();
        Integer[] middle = middlePosition.get();
        Integer[] trebleMiddle = treblePosition.get();

        if (bassMiddle == null || middle == null || trebleMiddle == null) {
            return;
        }

        equalizerView.buildPath(bassMiddle[0], bassMiddle[1], middle[0], middle[1], trebleMiddle[0], trebleMiddle[1]);
    }

    /**
     * Waits 100 ms on the main thread after the pre-draw pass before forcing updates. notifyChange
     * fires the position listeners even when the points are unchanged, so the curve is drawn from
     * the current positions. Finetuning's notifyChange replays the current profile through
     * equalizerListener into gains and the bars. The help listener is installed only at this
     * point.
     */
    private void showHelpOverlay() {

        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                bassPosition.notifyChange();
                middlePosition.notifyChange();
                treblePosition.notifyChange();

                setHelpClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<HelpItem> overlayItems = new ArrayList<>();
                        // The band items anchor to the pointer views that alignLabel centred on
                        // each bar; the preset item anchors to the whole presets bar.
                        overlayItems.add(new HelpItem(R.string.equalizer_bass, R.string.help_equalizer_bass, bassPointer, 3));
                        overlayItems.add(new HelpItem(R.string.equalizer_middle, R.string.help_equalizer_middle, middlePointer, 3));
                        overlayItems.add(new HelpItem(R.string.equalizer_treble, R.string.help_equalizer_treble, treblePointer, 3));
                        overlayItems.add(new HelpItem(R.string.equalizer_preset, R.string.help_equalizer_preset, presetsBar));
                        dialogFragment.showHelpItems(overlayItems);
                        dialogFragment.show();
                        AnalyticsEvent.helpUsedOnScreen(Screen.EQUALIZER).send();
                    }
                });

                host.getFinetuning().notifyChange();

            }
        }, 100L);

    }

    // Centres the label horizontally on the (rotated) seek bar
    private void alignLabel(final SeekBar seekBar, final View label) {

        // x is the bar's screen x plus half its height, minus half the label width, with integer
        // halves truncated; a bar at 200 with height 60 and a label 40 wide gives 200 + 30 - 20 =
        // 210, and right-to-left subtracts the half height instead, giving 150.
        int[] bar1Loc = new int[2];
        seekBar.getLocationOnScreen(bar1Loc);
        float x = bar1Loc[0] + seekBar.getMeasuredHeight() / 2 - label.getMeasuredWidth() / 2;
        if (DeviceUtil.isRtlLayout(host.getBaseContext())) {
            x = bar1Loc[0] - seekBar.getMeasuredHeight() / 2 - label.getMeasuredWidth() / 2;
        }
        label.setX(x);

    }

    @Override
    public void onHide() {

        // Runs while gains still holds the last values; then every callback added in onShow is
        // removed so a hidden screen stops reacting.
        commitChanges();

        bassPosition.removeOnPropertyChangedCallback(bassPositionListener);
        middlePosition.removeOnPropertyChangedCallback(middlePositionListener);
        treblePosition.removeOnPropertyChangedCallback(treblePositionListener);
        gains.removeOnPropertyChangedCallback(gainsListener);

        host.getSelectedProgram().removeOnPropertyChangedCallback(stateCallback);
        host.getFinetuning().removeOnPropertyChangedCallback(equalizerListener);
        host.getVisibleState().removeOnPropertyChangedCallback(connectionCallback);

    }

    /**
     * Sends the final band gains to analytics on leaving, and only if the user changed something.
     */
    private void commitChanges() {
        if (!hasUserChange) {
            return;
        }

        final Integer[] bands = gains.get();
        if (bands == null) {
            return;
        }

        int[] intBands = new int[bands.length];
        for (int index = 0; index < intBands.length; index++) {
            // Unboxing copy, so every entry must be non-null.
            intBands[index] = bands[index];
        }
        AnalyticsEvent.eqExitScreenBands(intBands, host.getSelectedProgram().get()).send();
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {

        int[] bar1Loc = new int[2];
        seekBar.getLocationOnScreen(bar1Loc);

        // A bar not yet placed reports 0, 0 from getLocationOnScreen; such early events store no
        // position and do not count toward hasUserChange.
        if (bar1Loc[0] == 0 && bar1Loc[1] == 0) {
            Log.d(TAG, "View is not yet visible on screen!");
            return;
        }

        // Once any user-driven progress occurs the flag stays set; programmatic moves never clear
        // it.
        hasUserChange |= fromUser;

        // Screen position of the thumb, used as this band's point on the curve
        int x1 = seekBar.getMeasuredWidth() - seekBar.getThumb().getBounds().centerX() - seekBar.getMeasuredWidth() / 2;
        // x is the bar's screen x plus the thumb's centerY, or minus it in right-to-left. y is x1
        // = width - thumbCenterX - width/2, the offset from the track middle: width 400 with the
        // thumb at 100 gives 400 - 100 - 200 = 100, at 200 gives 0, and at 300 gives -100.
        Integer[] bandPosition = new Integer[]{bar1Loc[0] + seekBar.getThumb().getBounds().centerY(), x1};

        if (DeviceUtil.isRtlLayout(host.getBaseContext())) {
            bandPosition[0] = bar1Loc[0] - seekBar.getThumb().getBounds().centerY();
        }

        // View equals is identity, so progress from any other bar changes nothing here.
        if (seekBar.equals(bassBar)) {
            bassPosition.set(bandPosition);
            setBubbleText(bassBar, bassStatus);
            bassValue.set(bassBar.getBubbleValue());
        } else if (seekBar.equals(middleBar)) {
            middlePosition.set(bandPosition);
            setBubbleText(middleBar, middleStatus);
            middleValue.set(middleBar.getBubbleValue());
        } else if (seekBar.equals(trebleBar)) {
            treblePosition.set(bandPosition);
            setBubbleText(trebleBar, trebleStatus);
            trebleValue.set(trebleBar.getBubbleValue());
        }

        // Programmatic moves skip highlighting here; the code paths that move the bars also set
        // gains, and gainsListener highlights for them.
        if (fromUser) {
            applyPresetHighlight(new Integer[]{bassBar.getBubbleValue(), middleBar.getBubbleValue(), trebleBar.getBubbleValue()});
        }

    }

    /**
     * The first exact match across all three bands selects that preset and clears the other three;
     * no match clears all four. For example, {0, 3, 3} fails PRESET_1 on treble and matches
     * PRESET_2. Entries are compared with equals, so bands needs three non-null values.
     */
    private void applyPresetHighlight(final Integer[] bands) {
        if (bands[0].equals(EqualizerController.PRESET_1[0]) && bands[1].equals(EqualizerController.PRESET_1[1]) && bands[2].equals(EqualizerController.PRESET_1[2])) {
            PresetIcons.showSelected(preset1Button);
            PresetIcons.showUnselected(preset2Button);
            PresetIcons.showUnselected(preset3Button);
            PresetIcons.showUnselected(preset4Button);
        } else if (bands[0].equals(EqualizerController.PRESET_2[0]) && bands[1].equals(EqualizerController.PRESET_2[1]) && bands[2].equals(EqualizerController.PRESET_2[2])) {
            PresetIcons.showSelected(preset2Button);
            PresetIcons.showUnselected(preset1Button);
            PresetIcons.showUnselected(preset3Button);
            PresetIcons.showUnselected(preset4Button);
        } else if (bands[0].equals(EqualizerController.PRESET_3[0]) && bands[1].equals(EqualizerController.PRESET_3[1]) && bands[2].equals(EqualizerController.PRESET_3[2])) {
            PresetIcons.showSelected(preset3Button);
            PresetIcons.showUnselected(preset1Button);
            PresetIcons.showUnselected(preset2Button);
            PresetIcons.showUnselected(preset4Button);
        } else if (bands[0].equals(EqualizerController.PRESET_4[0]) && bands[1].equals(EqualizerController.PRESET_4[1]) && bands[2].equals(EqualizerController.PRESET_4[2])) {
            PresetIcons.showSelected(preset4Button);
            PresetIcons.showUnselected(preset1Button);
            PresetIcons.showUnselected(preset2Button);
            PresetIcons.showUnselected(preset3Button);
        } else {
            PresetIcons.showUnselected(preset4Button);
            PresetIcons.showUnselected(preset1Button);
            PresetIcons.showUnselected(preset2Button);
            PresetIcons.showUnselected(preset3Button);
        }
    }

    private void setBubbleText(EqualizerSeekBar seekBar, TextView textView) {
        // Positive values get a leading "+", and zero and negatives are shown as they are: 3
        // becomes "+3", -2 stays "-2" and 0 stays "0".
        if (seekBar.getBubbleValue() > 0) {
            textView.setText("+" + seekBar.getBubbleValue());
        } else {
            textView.setText(seekBar.getBubbleValue() + "");
        }

    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {
        // Marks the drag so that the gains write on release is applied to the host profile.
        userAdjusting = true;
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {

        // The cast holds because onShow registers this listener only on EqualizerSeekBar
        // instances.
        EqualizerSeekBar eq = (EqualizerSeekBar) seekBar;
        eq.setBubbleValue(eq.getBubbleValue(), true);
        // A new array each time, so gains always notifies and gainsListener applies it even when
        // the values repeat.
        final Integer[] bands = new Integer[]{bassBar.getBubbleValue(), middleBar.getBubbleValue(), trebleBar.getBubbleValue()};
        gains.set(bands);
    }

}
