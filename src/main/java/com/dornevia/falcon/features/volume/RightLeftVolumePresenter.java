/*
 * Drives a screen with one volume bar per hearing aid side and keeps the bars, level badges and
 * icons in step with observable fields held by the host FeaturesScreen. onShow finds the views,
 * subscribes callbacks to the host's connection state, program, per-side volumes and enabled
 * flags, then fires each field once so the screen draws from current values; onHide reports usage
 * and unsubscribes. User drags flow from the bar listeners through setSideLevel into the host
 * fields and host.applyVolume, and host changes flow back through the callbacks into
 * updateSeekBar, refreshStatus and applyMode. Bar progress is always the level times the bar's
 * smoothness.
 */
package com.dornevia.falcon.features.volume;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.databinding.ObservableField;

import com.dornevia.dua.R;
import com.dornevia.falcon.BaseFragment;
import com.dornevia.falcon.BaseViewModel;
import com.dornevia.falcon.ScreenView;
import com.dornevia.falcon.DorneviaApp;
import com.dornevia.falcon.analytics.AnalyticsEvent;
import com.dornevia.falcon.controls.dialogs.DialogHolderFragment;
import com.dornevia.falcon.controls.volumecontrol.VolumeControlSeekBar;
import com.dornevia.falcon.drawables.FadeAnimations;
import com.dornevia.falcon.drawables.HomeScreenDrawables;
import com.dornevia.falcon.feature.Screen;
import com.dornevia.falcon.features.FeaturesScreen;
import com.dornevia.falcon.service.hearigaids.DeviceManager;
import com.dornevia.falcon.service.hearigaids.HearingAidProgram;
import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState2;
import com.dornevia.falcon.service.hearigaids.config.side.Side;
import com.dornevia.falcon.util.DeviceUtil;
import com.dornevia.falcon.util.ObservableFieldCallback;
import com.dornevia.widexui.help.HelpItem;

import java.util.ArrayList;
import java.util.List;

public class RightLeftVolumePresenter extends BaseViewModel
        implements SeekBar.OnSeekBarChangeListener, VolumeControlSeekBar.SeekBarListener {

    /**
     * Screen cast in the constructor; it owns every observable field this presenter reads and
     * writes.
     */
    private final FeaturesScreen host;
    private VolumeControlSeekBar rightBar;
    private VolumeControlSeekBar leftBar;
    private ImageView leftDisconnected;
    private ImageView rightDisconnected;
    private TextView leftStatus;
    private TextView rightStatus;
    private TextView leftName;
    private TextView rightName;
    private View leftPointer;
    private View rightPointer;
    /**
     * True while a finger is on that side's bar; level callbacks then leave that bar's progress
     * alone so it does not jump under the touch.
     */
    private boolean leftTouched = false;
    private boolean rightTouched = false;
    /**
     * Local copies of the host enabled flags; when a flag is true and the current program is
     * locked, refreshStatus shows the muted icon instead of a level.
     */
    private Boolean leftEnabled = false;
    private Boolean rightEnabled = false;
    /**
     * Set once a bar on that side reports a value change; either one makes onHide send the exit
     * analytics event.
     */
    private boolean leftUsed = false;
    private boolean rightUsed = false;
    /**
     * Highest zero-based volume level; starts at 8 and is replaced by the selected program's step
     * count minus one.
     */
    private final ObservableField<Integer> maxLevel = new ObservableField<>(8);

    private final ObservableFieldCallback<Integer> maxLevelCallback = new ObservableFieldCallback<Integer>() {
        @Override
        public void onFieldChanged(final ObservableField<Integer> observableField) {
            final Integer value = observableField.get();
            // Maximum is level times smoothness, so maxLevel 8 with smoothness 10 gives a bar
            // range of 0 to 80.
            rightBar.setMax(value * rightBar.getVolumeControlSmoothness());
            leftBar.setMax(value * leftBar.getVolumeControlSmoothness());
        }
    };

    /**
     * On a connection change the labels and icons are placed again, the layout for the new state
     * is applied, and volumes are requested again from the host.
     */
    private final ObservableFieldCallback<ConnectionState2> modeCallback = new ObservableFieldCallback<ConnectionState2>() {
        @Override
        public void onFieldChanged(final ObservableField<ConnectionState2> mode) {
            //Update visibility for view dependent on the connection state
            positionPointer(leftBar, leftStatus);
            positionPointer(rightBar, rightStatus);
            positionPointer(leftBar, leftDisconnected);
            positionPointer(rightBar, rightDisconnected);

            final ConnectionState2 stateValue = mode.get();
            applyMode(stateValue);
            host.readVolumes();
        }
    };

    private final ObservableFieldCallback<Integer> leftLevelCallback = new ObservableFieldCallback<Integer>() {
        @Override
        public void onFieldChanged(final ObservableField<Integer> level) {
            final Integer value = level.get();
            // Left levels are ignored while only the right of two aids is connected, since
            // applyMode then holds the left bar at zero.
            if (value != null && host.getConnectionState().get() != ConnectionState2.RightOfTwo) {
                updateSeekBar(host.getLeftEnabled(), value, Side.LEFT, leftTouched);
                refreshStatus();
            }
        }
    };

    private final ObservableFieldCallback<Integer> rightLevelCallback = new ObservableFieldCallback<Integer>() {
        @Override
        public void onFieldChanged(final ObservableField<Integer> level) {
            final Integer value = level.get();
            // Right levels are ignored while only the left of two aids is connected, mirroring the
            // left callback.
            if (value != null && host.getConnectionState().get() != ConnectionState2.LeftOfTwo) {
                updateSeekBar(host.getRightEnabled(), value, Side.RIGHT, rightTouched);
                refreshStatus();
            }
        }
    };

    private final ObservableFieldCallback<Boolean> leftEnabledCallback = new ObservableFieldCallback<Boolean>() {
        @Override
        public void onFieldChanged(final ObservableField<Boolean> state) {
            // Stores the host flag and rebuilds both badges; refreshStatus ends by reapplying the
            // connection layout.
            leftEnabled = state.get();
            refreshStatus();
        }
    };

    private final ObservableFieldCallback<Boolean> rightEnabledCallback = new ObservableFieldCallback<Boolean>() {
        @Override
        public void onFieldChanged(final ObservableField<Boolean> state) {
            rightEnabled = state.get();
            refreshStatus();
        }
    };

    private final ObservableFieldCallback<HearingAidProgram> deviceCallback = new ObservableFieldCallback<HearingAidProgram>() {
        @Override
        public void onFieldChanged(final ObservableField<HearingAidProgram> mode) {
            final HearingAidProgram mapped = mode.get();
            // Step count becomes the highest zero-based level, so a program with 9 steps gives 8.
            // notifyChange then runs maxLevelCallback even when set saw an equal value and did not
            // notify.
            maxLevel.set(mapped.getVolumeSteps() - 1);
            maxLevel.notifyChange();
            host.readVolumes();
        }
    };

    /**
     * Shows the implemented view model
     *
     * @param activity the screen to be used
     * @param fragmentResId fragment id
     * @param volumeFragment the implemented fragment
     */
    public static void show(final ScreenView activity, final int fragmentResId, final BaseFragment volumeFragment) {
        // The view model is attached before the transaction, and commitNow adds the fragment
        // before this method returns.
        volumeFragment.setViewModel(new RightLeftVolumePresenter(activity, fragmentResId, volumeFragment));
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.placeholder, volumeFragment, "vm_fragment")
                .commitNow();
    }

    public RightLeftVolumePresenter(final ScreenView screen, final int fragmentResId,
            final BaseFragment fragment) {
        super(screen, fragmentResId, fragment);
        // The screen passed in must be a FeaturesScreen, or this cast fails.
        this.host = (FeaturesScreen) screen;
    }

    /**
     * Triggered by the view
     */
    @Override
    public void onShow() {
        configureToolbar(true, R.string.l_r_volume_control);
        // Touches only the boolean fields, so it can run before any view is looked up; null host
        // values keep the current field values.
        applyEnabledFlags(host.getLeftEnabled().get(), host.getRightEnabled().get());
        leftBar = host.findViewById(R.id.barLeft);
        rightBar = host.findViewById(R.id.barRight);
        // In right-to-left layouts both bars are turned 90 degrees, and positionPointer mirrors
        // its offset in the same case.
        if (DeviceUtil.isRtlLayout(host.getBaseContext())) {
            leftBar.setRotation(90);
            rightBar.setRotation(90);
        }
        leftBar.setSide(Side.LEFT);
        rightBar.setSide(Side.RIGHT);
        // Two listener kinds per bar: SeekBarListener for value and step callbacks and
        // OnSeekBarChangeListener for the framework's progress and touch events; applyMode
        // detaches both from a side that is absent.
        rightBar.setSeekBarListener(this);
        leftBar.setSeekBarListener(this);
        leftBar.setOnSeekBarChangeListener(this);
        rightBar.setOnSeekBarChangeListener(this);

        leftDisconnected = host.findViewById(R.id.img_barLeftDisconnected);
        rightDisconnected = host.findViewById(R.id.img_barRightDisconnected);
        dialogFragment = (DialogHolderFragment) host.getSupportFragmentManager()
                .findFragmentById(R.id.frag_overlay);
        // The overlay stays hidden until the help button opens it.
        dialogFragment.hide();

        leftStatus = host.findViewById(R.id.txt_barLeftStatus);
        rightStatus = host.findViewById(R.id.txt_barRightStatus);
        leftName = host.findViewById(R.id.txt_barLeftName);
        rightName = host.findViewById(R.id.txt_barRightName);
        leftPointer = host.findViewById(R.id.help_barLeftPointer);
        rightPointer = host.findViewById(R.id.help_barRightPointer);

        // Measured sizes exist only after layout, so labels, pointers and icons are placed in a
        // pre-draw listener on the right bar.
        rightBar.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                positionPointer(leftBar, leftStatus);
                positionPointer(rightBar, rightStatus);
                positionPointer(leftBar, leftName);
                positionPointer(rightBar, rightName);
                positionPointer(leftBar, leftPointer);
                positionPointer(rightBar, rightPointer);
                positionPointer(leftBar, leftDisconnected);
                positionPointer(rightBar, rightDisconnected);

                // Set here so the two help items, left then right, anchor to pointers that have
                // already been placed.
                setHelpClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        final List<HelpItem> items = new ArrayList<>();
                        items.add(
                                new HelpItem(R.string.help_rl_volume_left_title, R.string.help_rl_volume_left_text,
                                        leftPointer, 3));
                        items.add(new HelpItem(R.string.help_rl_volume_right_title, R.string.help_rl_volume_right_text,
                                rightPointer, 3));

                        dialogFragment.showHelpItems(items);
                        dialogFragment.show();
                        AnalyticsEvent.helpUsedOnScreen(Screen.RIGHT_LEFT_SOUND_LEVEL).send();
                    }
                });
                // Removed after the first run, so placement and help setup happen once per onShow.
                rightBar.getViewTreeObserver().removeOnPreDrawListener(this);

                // Returning false cancels this draw pass, so the next pass draws the views at
                // their new positions.
                return false;
            }
        });

        // Every view is resolved above because each callback writes to them.
        host.getConnectionState().addOnPropertyChangedCallback(modeCallback);
        host.getSelectedProgram().addOnPropertyChangedCallback(deviceCallback);
        host.getLeftVolume().addOnPropertyChangedCallback(leftLevelCallback);
        host.getRightVolume().addOnPropertyChangedCallback(rightLevelCallback);
        host.getLeftEnabled().addOnPropertyChangedCallback(leftEnabledCallback);
        host.getRightEnabled().addOnPropertyChangedCallback(rightEnabledCallback);
        maxLevel.addOnPropertyChangedCallback(maxLevelCallback);

        //initialise view
        host.getSelectedProgram().notifyChange();
        // The selected program was fired first, so maxLevel has set the bar maximum before levels
        // are applied; SeekBar clamps setProgress to the current maximum.
        host.getLeftVolume().notifyChange();
        host.getRightVolume().notifyChange();
        host.getConnectionState().notifyChange();
        host.getLeftEnabled().notifyChange();
        host.getRightEnabled().notifyChange();
        host.getVisibleState().addOnPropertyChangedCallback(connectionCallback);

        // The whole left and right group fades in once the state has been applied.
        FadeAnimations.startFadeInAnimation(host.findViewById(R.id.rightLeftItemsHolder));
    }

    /**
     * Applies enabled flags, based on the determined enabled state
     *
     * @param leftEnabled left side status
     * @param rightEnabled right side status
     */
    private void applyEnabledFlags(Boolean leftEnabled, Boolean rightEnabled) {
        // Copies only the sides present in the connection state; for TwoOfTwo both are copied, and
        // any other state changes nothing.
        switch (host.getConnectionState().get()) {
            case LeftOfTwo:
            case LeftOfOne:
                if (leftEnabled != null) {
                    this.leftEnabled = leftEnabled;
                }
                break;
            case RightOfOne:
            case RightOfTwo:
                if (rightEnabled != null) {
                    this.rightEnabled = rightEnabled;
                }
                break;
            case TwoOfTwo:
                if (rightEnabled != null) {
                    this.rightEnabled = rightEnabled;
                }
                if (leftEnabled != null) {
                    this.leftEnabled = leftEnabled;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Triggered by the view
     */
    @Override
    public void onHide() {
        // Reported before unsubscribing; the levels are read from the device manager, not from the
        // host fields.
        reportVolumeUsage();
        // Removes every callback added in onShow, so host fields stop updating this
        // presenter's views after they are gone.
        host.getConnectionState().removeOnPropertyChangedCallback(modeCallback);
        host.getSelectedProgram().removeOnPropertyChangedCallback(deviceCallback);
        host.getLeftVolume().removeOnPropertyChangedCallback(leftLevelCallback);
        host.getRightVolume().removeOnPropertyChangedCallback(rightLevelCallback);
        host.getLeftEnabled().removeOnPropertyChangedCallback(leftEnabledCallback);
        host.getRightEnabled().removeOnPropertyChangedCallback(rightEnabledCallback);
        host.getVisibleState().removeOnPropertyChangedCallback(connectionCallback);
        maxLevel.removeOnPropertyChangedCallback(maxLevelCallback);
    }

    /**
     * Reports the volume levels to analytics if a bar was used
     */
    private void reportVolumeUsage() {
        // The used flags are set only in onValueChanged, so levels set by code alone never send
        // this event.
        if (rightUsed || leftUsed) {
            final DeviceManager deviceManager =
                    DorneviaApp.getInstance().getHearingAidService().getHaDeviceService();

            AnalyticsEvent.rlExitScreen(deviceManager.getCurrentVolume(),
                    deviceManager.getVolume(Side.RIGHT), deviceManager.getVolume(Side.LEFT)).send();
        }
    }

    /**
     * Apply the screen changes according to the selected mode
     *
     * @param mode {@link ConnectionState2}
     */
    private void applyMode(final ConnectionState2 mode) {
        // Flags are snapshotted before the switch, so the lock checks below use the values from
        // entry even after a branch clears a field.
        Boolean left = leftEnabled;
        Boolean right = rightEnabled;
        DeviceManager deviceManager =
                DorneviaApp.getInstance().getHearingAidService().getHaDeviceService();
        HearingAidProgram deviceProgram = deviceManager.getCurrentVolume();

        switch (mode) {
            case LeftOfTwo:
                // LeftOfTwo: the right aid is absent, so its icon is shown, its bar is zeroed,
                // disabled, stripped of listeners and thumb, and the left bar is made fully
                // active.
                Drawable disconnectedIcon =
                        HomeScreenDrawables.getBatteryStatusIcon(host.getBaseContext());
                rightDisconnected.setVisibility(View.VISIBLE);
                rightDisconnected.setImageDrawable(disconnectedIcon);
                //right side disable
                rightEnabled = false;

                // With left not enabled and the program locked, the left badge is shown in blue
                // and the left icon hidden.
                if (!left && deviceProgram.isLocked()) {
                    leftStatus.setVisibility(View.VISIBLE);
                    leftDisconnected.setVisibility(View.INVISIBLE);
                    leftStatus.setBackground(host.getBaseContext().getResources()
                            .getDrawable(R.drawable.home_screen_circle_blue, null));
                }

                rightStatus.setBackground(host.getBaseContext().getResources()
                        .getDrawable(R.drawable.home_screen_circle_black, null));
                rightStatus.setText("");
                rightBar.setProgress(0);
                leftBar.setEnabled(true);
                rightBar.setEnabled(false);
                rightBar.setSeekBarListener(null);
                leftBar.setSeekBarListener(this);
                leftBar.setOnSeekBarChangeListener(this);
                rightBar.setOnSeekBarChangeListener(null);
                leftBar.setThumb(host.getBaseContext().getResources()
                        .getDrawable(R.drawable.volume_control_thumb, null));
                rightBar.setThumb(null);
                break;
            case LeftOfOne:
            // One aid only: every left control is hidden, the right bar's margins are zeroed, its
            // labels are placed again, help is cut to one general volume item and the name reads
            // general volume.
            case RightOfOne:
                leftBar.setVisibility(View.GONE);
                leftDisconnected.setVisibility(View.GONE);
                leftName.setVisibility(View.GONE);
                leftStatus.setVisibility(View.GONE);
                leftPointer.setVisibility(View.GONE);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rightBar.getLayoutParams();
                lp.setMargins(0, 0, 0, 0);
                rightBar.setLayoutParams(lp);

                positionPointer(rightBar, rightStatus);
                positionPointer(rightBar, rightName);
                positionPointer(rightBar, rightPointer);
                positionPointer(rightBar, rightDisconnected);

                setHelpClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        final List<HelpItem> items = new ArrayList<>();
                        items.add(new HelpItem(R.string.general_volume, R.string.help_home_slider_text, rightPointer,
                                3));
                        dialogFragment.showHelpItems(items);
                        dialogFragment.show();
                        AnalyticsEvent.helpUsedOnScreen(Screen.RIGHT_LEFT_SOUND_LEVEL).send();
                    }
                });

                rightName.setText(R.string.general_volume);
                break;
            // RightOfTwo mirrors LeftOfTwo with the sides swapped; the right badge uses the red
            // circle.
            case RightOfTwo:
                Drawable disconnectedIconL = HomeScreenDrawables.getBatteryStatusIcon(host.getBaseContext());
                leftDisconnected.setImageDrawable(disconnectedIconL);
                leftDisconnected.setVisibility(View.VISIBLE);
                leftEnabled = false;

                if (!right && deviceProgram.isLocked()) {
                    rightStatus.setVisibility(View.VISIBLE);
                    rightDisconnected.setVisibility(View.INVISIBLE);
                    rightStatus.setBackground(host.getBaseContext().getResources()
                            .getDrawable(R.drawable.home_screen_circle_red, null));
                }

                leftStatus.setBackground(host.getBaseContext().getResources()
                        .getDrawable(R.drawable.home_screen_circle_black, null));
                leftStatus.setText("");
                leftBar.setProgress(0);
                leftBar.setEnabled(false);
                rightBar.setEnabled(true);
                rightBar.setSeekBarListener(this);
                leftBar.setSeekBarListener(null);
                leftBar.setOnSeekBarChangeListener(null);
                rightBar.setOnSeekBarChangeListener(this);
                leftBar.setThumb(null);
                rightBar.setThumb(host.getBaseContext().getResources()
                        .getDrawable(R.drawable.volume_control_thumb, null));
                break;
            case TwoOfTwo:
                // TwoOfTwo: both bars get listeners and thumbs, and each side whose flag is false
                // shows its badge while the program is locked.
                if (!left && deviceProgram.isLocked()) {
                    leftDisconnected.setVisibility(View.INVISIBLE);
                    leftStatus.setVisibility(View.VISIBLE);
                    leftStatus.setBackground(host.getBaseContext().getResources()
                            .getDrawable(R.drawable.home_screen_circle_blue, null));
                }
                if (!right && deviceProgram.isLocked()) {
                    rightDisconnected.setVisibility(View.INVISIBLE);
                    rightStatus.setVisibility(View.VISIBLE);
                    rightStatus.setBackground(host.getBaseContext().getResources()
                            .getDrawable(R.drawable.home_screen_circle_red, null));
                }
                leftBar.setEnabled(true);
                rightBar.setEnabled(true);
                rightBar.setSeekBarListener(this);
                leftBar.setSeekBarListener(this);
                leftBar.setOnSeekBarChangeListener(this);
                rightBar.setOnSeekBarChangeListener(this);
                leftBar.setThumb(host.getBaseContext().getResources()
                        .getDrawable(R.drawable.volume_control_thumb, null));
                rightBar.setThumb(host.getBaseContext().getResources()
                        .getDrawable(R.drawable.volume_control_thumb, null));

                leftBar.setThumb(host.getBaseContext().getResources()
                        .getDrawable(R.drawable.volume_control_thumb, null));
                rightBar.setThumb(host.getBaseContext().getResources()
                        .getDrawable(R.drawable.volume_control_thumb, null));
                break;
            default:
                break;
        }
    }

    /**
     * Updates the bar and the status text
     *
     * @param enabled enabled flag of the side, reset while the bar is touched
     * @param level new volume level value
     * @param side side to update (left or right)
     * @param touched is the side bar being touched
     */
    private void updateSeekBar(ObservableField<Boolean> enabled, int level, Side side, boolean touched) {
        VolumeControlSeekBar bar;
        TextView status;
        // Any side other than RIGHT selects the left bar and badge.
        if (side == Side.RIGHT) {
            bar = rightBar;
            status = rightStatus;
        } else {
            bar = leftBar;
            status = leftStatus;
        }
        // Example: smoothness 10 and level 3 set progress 30.
        if (!touched) {
            // the bar is not touched, so it follows the level change
            bar.setProgress(bar.getVolumeControlSmoothness() * level);
        } else {
            // While touched the bar stays where the finger is, and the side's host enabled flag is
            // cleared instead.
            enabled.set(false);
        }
        // Levels are zero-based and shown one-based, so level 0 reads 1.
        status.setText(String.valueOf(level + 1));
    }

    /**
     * Rebuilds the status indicators, based on the determined enabled flags
     */
    private void refreshStatus() {
        // Backgrounds are reset first; each branch below sets its side's colour again.
        leftStatus.setBackground(
                host.getBaseContext().getResources().getDrawable(R.drawable.home_screen_circle_blue, null));
        rightStatus.setBackground(host.getBaseContext().getResources().getDrawable(R.drawable.home_screen_circle_red, null));
        DeviceManager deviceManager =
                DorneviaApp.getInstance().getHearingAidService().getHaDeviceService();
        HearingAidProgram deviceProgram = deviceManager.getCurrentVolume();

        // Enabled with a locked program shows the muted icon and an empty badge; otherwise the
        // icon is hidden and the badge shows the host level plus one.
        if (leftEnabled && deviceProgram.isLocked()) {
            Drawable silentIcon = HomeScreenDrawables.getRightLeftMutedIcon(host.getBaseContext());
            leftDisconnected.setVisibility(View.VISIBLE);
            leftDisconnected.setImageDrawable(silentIcon);
            leftStatus
                    .setBackground(host.getBaseContext().getResources()
                            .getDrawable(R.drawable.home_screen_circle_blue, null));
            leftStatus.setText("");
        } else {
            leftStatus.setBackground(host.getBaseContext().getResources()
                    .getDrawable(R.drawable.home_screen_circle_blue, null));
            leftDisconnected.setVisibility(View.INVISIBLE);
            leftStatus.setVisibility(View.VISIBLE);
            leftStatus.setText(String.valueOf(host.getLeftVolume().get() + 1));
        }

        if (rightEnabled && deviceProgram.isLocked()) {
            Drawable silentIcon = HomeScreenDrawables.getRightLeftMutedIcon(host.getBaseContext());
            rightDisconnected.setVisibility(View.VISIBLE);
            rightDisconnected.setImageDrawable(silentIcon);
            rightStatus
                    .setBackground(host.getBaseContext().getResources()
                            .getDrawable(R.drawable.home_screen_circle_red, null));
            rightStatus.setText("");
        } else {
            rightStatus
                    .setBackground(host.getBaseContext().getResources()
                            .getDrawable(R.drawable.home_screen_circle_red, null));
            rightDisconnected.setVisibility(View.INVISIBLE);
            rightStatus.setVisibility(View.VISIBLE);
            rightStatus.setText(String.valueOf(host.getRightVolume().get() + 1));
        }

        //Update visibility for view dependent on the connection state
        applyMode(host.getConnectionState().get());
    }

    /**
     * Set the new x position of the particular element
     *
     * @param seekBar Seekbar to get the position from x
     * @param pointer View of the element
     */
    private void positionPointer(SeekBar seekBar, View pointer) {
        // Example, left to right: bar at screen x 100, measured height 60 and pointer width 20
        // give 100 + 30 - 10 = 120; right to left gives 100 - 30 - 10 = 60.
        final int[] pos = new int[2];
        seekBar.getLocationOnScreen(pos);
        final int newX =
                pos[0] + (seekBar.getMeasuredHeight() / 2) - (pointer.getMeasuredWidth() / 2);
        if (DeviceUtil.isRtlLayout(host.getBaseContext())) {
            pointer.setX(
                    pos[0] - (seekBar.getMeasuredHeight() / 2) - (pointer.getMeasuredWidth() / 2));
        } else {
            pointer.setX(newX);
        }
    }

    /**
     * Updates the State applied by the user
     *
     * @param seekBar the seek bar.
     * @param progress the progress value set by the user.
     * @param fromUser boolean flag indicating whether the change was user-initiated.
     */
    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        // Only user changes pass, so progress set by updateSeekBar, onStopTrackingTouch or
        // applyMode does not flow back into the host.
        if (fromUser) {
            VolumeControlSeekBar changedBar = (VolumeControlSeekBar) seekBar;
            ObservableField<Integer> right = host.getRightVolume();
            ObservableField<Integer> left = host.getLeftVolume();

            switch (changedBar.getSide()) {
                case LEFT:
                    syncLevel(left, changedBar, progress);
                    break;
                case RIGHT:
                    syncLevel(right, changedBar, progress);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Applies the new progress of the changed bar if the side has a level
     *
     * @param seekValue {@link ObservableField<Integer>}
     * @param changedBar {@link VolumeControlSeekBar}
     * @param currentProgress {@link Integer}
     */
    private void syncLevel(final ObservableField<Integer> seekValue, final VolumeControlSeekBar changedBar,
            final int currentProgress) {
        // Writes only when the host already holds a level for that side.
        if (seekValue != null && seekValue.get() != null) {
            applyBarLevel(seekValue, changedBar, currentProgress);
        }
    }

    /**
     * Apply the new level of the changed bar
     *
     * @param seekBarValue {@link ObservableField<Integer>}
     * @param changedBar {@link VolumeControlSeekBar}
     * @param currentProgress {@link Integer}
     */
    private void applyBarLevel(final ObservableField<Integer> seekBarValue, final VolumeControlSeekBar changedBar,
            final int currentProgress) {
        // Example with smoothness 10 and stored level 3: currentBarLevel is 30 - 5 = 25; progress
        // 27 gives newLevel (27 + 5) / 10 = 3, and since 27 differs from 25, level 3 is written as
        // not user-initiated.
        final int currentBarLevel =
                seekBarValue.get() * changedBar.getVolumeControlSmoothness()
                        - changedBar.getVolumeControlSmoothness() / 2;
        final int newLevel = (currentProgress + changedBar.getVolumeControlSmoothness() / 2)
                / changedBar.getVolumeControlSmoothness();

        if (currentBarLevel != currentProgress) {
            //Update the changed side to the new level set by the user
            setSideLevel(changedBar.getSide(), newLevel, false);
        }
    }

    /**
     * Initiates tracking of SeekBar state change
     * @param seekBar SeekBar which state change started
     */
    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {
        // Marks the touched side so the level callback leaves that bar where the finger is.
        VolumeControlSeekBar volumeControlSeekBar = (VolumeControlSeekBar) seekBar;
        if (volumeControlSeekBar.getSide() == Side.LEFT) {
            leftTouched = true;
        } else if (volumeControlSeekBar.getSide() == Side.RIGHT) {
            rightTouched = true;
        }
    }

    /**
     * Stop tracking of SeekBar state change
     * @param seekBar SeekBar which state change stopped
     */
    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
        // Both flags clear whichever bar was released.
        leftTouched = false;
        rightTouched = false;

        VolumeControlSeekBar volumeControlSeekBar = (VolumeControlSeekBar) seekBar;
        //set progress to make align
        int progress = (volumeControlSeekBar.getProgress()
                + volumeControlSeekBar.getVolumeControlSmoothness() / 2)
                / volumeControlSeekBar.getVolumeControlSmoothness();
        // Rounds to the nearest level: with smoothness 10, progress 34 gives (34 + 5) / 10 = 3 and
        // snaps to 30, while 35 gives 4 and snaps to 40.
        seekBar.setProgress(volumeControlSeekBar.getVolumeControlSmoothness() * progress);

        // The rounded level is then committed as a user change.
        setSideLevel(volumeControlSeekBar.getSide(), progress, true);
    }

    /**
     * The target volume level can be the same for both ears (each have its own setting)
     *
     * @param targetSide the targeted side
     * @param progress the volume level
     * @param userInitiated flag indicating the change was initiated by the user
     */
    private void setSideLevel(Side targetSide, int progress, boolean userInitiated) {
        // These locals serve only as null checks in the BOTH case.
        ObservableField<Integer> leftSideScrollersModel = host.getLeftVolume();
        ObservableField<Integer> rightSideScrollersModel = host.getRightVolume();
        DeviceManager deviceManager =
                DorneviaApp.getInstance().getHearingAidService().getHaDeviceService();
        HearingAidProgram deviceProgram = deviceManager.getCurrentVolume();

        switch (targetSide) {
            case LEFT:
                // Setting the host field fires the level callback, which moves the bar unless it
                // is touched and updates the badge; applyVolume gets -1 for the side left
                // unchanged.
                host.getLeftVolume().set(progress);
                host.applyVolume(targetSide, progress, -1, userInitiated);
                // Under a locked program, a change clears that side's local enabled flag.
                if (deviceProgram != null && deviceProgram
                        .isLocked()) {
                    leftEnabled = false;
                }
                break;
            case RIGHT:
                host.getRightVolume().set(progress);
                host.applyVolume(targetSide, -1, progress, userInitiated);
                if (deviceProgram != null && deviceProgram
                        .isLocked()) {
                    rightEnabled = false;
                }
                break;
            // BOTH gives the same level to both sides and to applyVolume.
            case BOTH:
                if (leftSideScrollersModel != null) {
                    host.getLeftVolume().set(progress);
                }
                if (rightSideScrollersModel != null) {
                    host.getRightVolume().set(progress);
                }
                host.applyVolume(targetSide, progress, progress, userInitiated);
                if (deviceProgram != null && deviceProgram
                        .isLocked()) {
                    rightEnabled = false;
                    leftEnabled = false;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Updates the value when the drag handler is moved
     * @param changedSeekBar SeekBar which state is changed
     */
    @Override
    public void onValueChanged(final SeekBar changedSeekBar) {
        final VolumeControlSeekBar volumeControlSeekBar = (VolumeControlSeekBar) changedSeekBar;
        // Truncating division: progress 27 with smoothness 10 gives level 2, unlike the rounding
        // in onStopTrackingTouch.
        int changedProgress =
                volumeControlSeekBar.getProgress() / volumeControlSeekBar.getVolumeControlSmoothness();

        ObservableField<Integer> left = host.getLeftVolume();
        ObservableField<Integer> right = host.getRightVolume();

        // These flags only ever turn on, so one change on a side is enough for the exit report.
        leftUsed |= volumeControlSeekBar.getSide() == Side.LEFT;
        rightUsed |= volumeControlSeekBar.getSide() == Side.RIGHT;

        // Both calls compare the stored level of the changed bar's side, so a level is written
        // only when it differs, not on each progress tick inside the same level.
        if (isLevelChanged(right, changedProgress, volumeControlSeekBar.getSide())
                || isLevelChanged(left, changedProgress, volumeControlSeekBar.getSide())) {
            setSideLevel(volumeControlSeekBar.getSide(), changedProgress, true);
        }
    }

    /**
     * Reads the stored level of the given side and reports a change when it differs from
     * newProgress; the field passed in only has to be non-null and hold a value. For BOTH the
     * stored level stays 0.
     */
    private boolean isLevelChanged(final ObservableField<Integer> seek, int newProgress, final Side side) {
        boolean isLevelChanged = false;
        int sideLevel = 0;

        switch (side) {
            case LEFT:
                sideLevel = host.getLeftVolume().get();
                break;
            case RIGHT:
                sideLevel = host.getRightVolume().get();
                break;
            default:
                break;
        }

        if (seek != null && seek.get() != null && sideLevel != newProgress) {
            isLevelChanged = true;
        }

        return isLevelChanged;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDecrease(final VolumeControlSeekBar bar) {
        bar.stepDown(1);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onIncrease(final VolumeControlSeekBar bar) {
        bar.stepUp(1);
    }

    /**
     * Not used on this screen
     */
    @Override
    public void onTap() {
    }
}
