/*
 * Runs the home screen of the hearing aid app. It looks up views and fragments in onShow, seeds
 * local copies of the view model's state, and then registers one callback per observable field.
 * The callbacks are the program carousel, volume meters and slider, the mute and battery icons, TV
 * streaming details, the directional focus dialog and several prompts. Each callback copies the
 * new value into a local field such as connectionState, leftEnabled, rightEnabled, the battery
 * levels or volumeState, then redraws from those copies. User actions such as the slider, mute,
 * carousel picks and focus leaves write back into the view model, which fires the callbacks again.
 * onShow must run before any callback or UI method, and onHide removes exactly the callbacks
 * onShow added.
 */
package com.dornevia.falcon.home;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.transition.TransitionInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.annotation.VisibleForTesting;
import androidx.databinding.ObservableField;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.dornevia.android.util.log.LogDispatcher;
import com.dornevia.dua.R;
import com.dornevia.falcon.BaseFragment;
import com.dornevia.falcon.BaseHearingAidActivity;
import com.dornevia.falcon.BaseViewModel;
import com.dornevia.falcon.ScreenView;
import com.dornevia.falcon.DorneviaApp;
import com.dornevia.falcon.analytics.AnalyticsEvent;
import com.dornevia.falcon.controls.dialogs.BatteryStatusFragment;
import com.dornevia.falcon.controls.dialogs.DialogHolderFragment;
import com.dornevia.falcon.controls.dialogs.SoundSenseInvitationSheet;
import com.dornevia.falcon.controls.dialogs.TrackedSoundSenseInvitationSheet;
import com.dornevia.falcon.controls.dialogs.UpdateTVPlayDialog;
import com.dornevia.falcon.controls.dialogs.directionalfocus.DirectionalFocusFragment;
import com.dornevia.falcon.controls.dialogs.directionalfocus.DirectionalFocusLeafs;
import com.dornevia.falcon.controls.programselector.ProgramSelector;
import com.dornevia.falcon.controls.programselector.ProgramSelectorAdapter;
import com.dornevia.falcon.controls.programselector.holders.HomeProgramHolder;
import com.dornevia.falcon.controls.soundmixer.SoundMixerState;
import com.dornevia.falcon.controls.volumecontrol.VolumeMeter;
import com.dornevia.falcon.controls.volumecontrol.VolumeMeterBarLayout;
import com.dornevia.falcon.controls.volumecontrol.VolumeMeterListener;
import com.dornevia.falcon.drawables.BatteryIcons;
import com.dornevia.falcon.drawables.FadeAnimations;
import com.dornevia.falcon.drawables.HomeScreenDrawables;
import com.dornevia.falcon.feature.Navigator;
import com.dornevia.falcon.feature.Screen;
import com.dornevia.falcon.home.navdrawer.ActionMenuItem;
import com.dornevia.falcon.home.navdrawer.NavDrawerAdapter;
import com.dornevia.falcon.home.tvProgram.MuteIconListener;
import com.dornevia.falcon.home.tvProgram.TvProgramDetailsFragment;
import com.dornevia.falcon.home.tvProgram.TvStateListener;
import com.dornevia.falcon.interactivepersonalization.ipparent.IpStorage;
import com.dornevia.falcon.program.ProgramInfo;
import com.dornevia.falcon.service.hearigaids.HearingAidProgram;
import com.dornevia.falcon.service.hearigaids.config.side.BatteryStatus;
import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState2;
import com.dornevia.falcon.service.hearigaids.config.side.Side;
import com.dornevia.falcon.service.hearigaids.messages.PromptMessage;
import com.dornevia.falcon.service.hearigaids.model.DeviceProgram;
import com.dornevia.falcon.service.hearigaids.pairing.DeviceMerger;
import com.dornevia.falcon.service.storage.model.ProgramPreferences;
import com.dornevia.falcon.service.ts3box.AppInfo;
import com.dornevia.falcon.service.ts3box.EraseSectorResponse;
import com.dornevia.falcon.service.ts3box.Ts3BoxPrefsHelper;
import com.dornevia.falcon.service.ts3box.TvBoxUpdateListenerBase;
import com.dornevia.falcon.storage.DeviceCapabilities;
import com.dornevia.falcon.util.DeviceUtil;
import com.dornevia.falcon.util.ObservableFieldCallback;
import com.dornevia.widexui.help.HelpItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Acts as the view model attached to a BaseFragment. It implements the listener interfaces of the
 * carousel, volume bar, TV details fragment and directional focus dialog, so each of those widgets
 * calls straight back into this object.
 */
public class HomeFragment2 extends BaseViewModel
        implements View.OnClickListener, ProgramSelector.OnProgramSelectedListener,
        ProgramSelector.OnProgramListReadyListener, VolumeMeterListener,
        HomeViewBinder, HomeProgramSelectorProvider, SoundMixerListener,
        MuteIconListener, TvStateListener {

    private static final String TAG = "e";
    /**
     * Cast from the inherited view at construction, so every method can reach the home-specific
     * model. show passes a HomeViewModel page, which keeps the cast valid; any other ScreenView
     * would throw ClassCastException here.
     */
    private final HomeViewModel homeViewModel = (HomeViewModel) view;

    /**
     * View containing volume control and volume meters
     */
    private View volumeControlHolder;
    /**
     * Opens and closes the TV details panel. It is faded in and out through setToggleVisible
     * rather than removed from the layout.
     */
    private ImageView toggleIcon;
    private VolumeMeter leftVolumeMeter;
    private VolumeMeter rightVolumeMeter;
    private VolumeMeter centerVolumeMeter;
    /**
     * Slider whose maximum is always set to the step count minus one, so progress is zero-based.
     * For example, 12 steps give progress values 0 to 11.
     */
    private VolumeMeterBarLayout volumeControl;

    /**
     * Mute and battery status icons
     */
    private ImageView muteIcon;
    private ImageView batteryIcon;

    private TextView programTitleView;
    private TextView programSubTitleView;

    private Button soundMenuButton;
    private ImageView alertIcon;

    /**
     * Created at the end of onShow and null before that; updateStreamingId checks for null before
     * using it.
     */
    private Ts3BoxPrefsHelper ts3BoxPrefs;

    /**
     * Local copy of the view model's connection status. ConnectionStateCallback updates it for
     * every state except Disconnected, so after a disconnect it keeps the last connected state.
     * The meter, volume and mute switches all read this copy.
     */
    private final ObservableField<ConnectionState2> connectionState = new ObservableField<>();

    /**
     * Starts at 0, so the first battery callback compares the incoming status against the status
     * of level 0 when deciding whether to send the low-battery analytics event.
     */
    private final ObservableField<Integer> leftBatteryLevel = new ObservableField<>(0);
    private final ObservableField<Integer> rightBatteryLevel = new ObservableField<>(0);
    /**
     * True makes WarningCallback draw a blinking battery icon. Every set is followed by
     * notifyChange because ObservableField.set only notifies when the value differs, and the
     * redraw must run even when the flag is already true or false.
     */
    private final ObservableField<Boolean> showBatteryWarning = new ObservableField<>(false);

    /**
     * One instance is reused for every battery dialog. The battery and connection callbacks push
     * side levels and state into it before it is ever shown.
     */
    private final BatteryStatusFragment batteryStatusFragment = new BatteryStatusFragment();

    /**
     * Copies of the header and footer visibility flags. onMuteIconClicked sets them together with
     * the error-visible flag that refreshMuteIcon draws as the muted icon, so true marks a side as
     * muted.
     */
    private final ObservableField<Boolean> leftEnabled = new ObservableField<>(false);
    private final ObservableField<Boolean> rightEnabled = new ObservableField<>(false);

    /**
     * Bound to the main looper, so the fade, help, focus switch and invitation runnables all run
     * on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    //Callbacks
    private final ConnectionStateCallback
            connectionStateCallback = new ConnectionStateCallback();
    private final SelectedProgramCallback selectedProgramCallback =
            new SelectedProgramCallback();
    private final ProgramsCallback programsCallback =
            new ProgramsCallback();
    private final VolumeStateCallback volumeStateCallback =
            new VolumeStateCallback();
    private final LeftBatteryCallback leftBatteryCallback =
            new LeftBatteryCallback();
    private final RightBatteryCallback rightBatteryCallback =
            new RightBatteryCallback();
    private final TvVolumeCallback tvVolumeCallback =
            new TvVolumeCallback();
    private final ReloadCallback reloadCallback =
            new ReloadCallback();
    private final LeftEnabledCallback leftEnabledCallback =
            new LeftEnabledCallback();
    private final RightEnabledCallback rightEnabledCallback =
            new RightEnabledCallback();
    private final TvDetailsRefreshCallback tvDetailsRefreshCallback =
            new TvDetailsRefreshCallback();
    private final TvDetailsCallback tvDetailsCallback =
            new TvDetailsCallback();
    private final WarningCallback warningCallback =
            new WarningCallback();
    /**
     * Store the programs to select from
     */
    private List<HearingAidProgram> programs = new ArrayList<>();
    /**
     * Placeholder values, replaced in onShow by the view model's primary and secondary menu
     * states.
     */
    private HomeActivity.VolumeState volumeState = new HomeActivity.VolumeState(4, 4);
    private HomeActivity.VolumeState tvVolumeState = new HomeActivity.VolumeState(4, 4);
    /**
     * Posted two seconds after each meter refresh. When the fragment no longer has a context, the
     * meters are hidden at once instead of being animated out.
     */
    private final Runnable fadeRunnable = new Runnable() {
        @Override
        public void run() {
            if (getFragment().getContext() == null) {
                hideVolumeMeters();
            } else {
                fadeOutVolumeMeters();
            }
        }
    };

    /**
     * Program Selector
     */
    @VisibleForTesting
    public ProgramSelector programSelector;
    /**
     * Set once a program has been synced to the device, either in onShow from the service's
     * current program or on the first initializePrograms. After that, list rebuilds no longer
     * re-sync unless sound sense is active.
     */
    private boolean initialized = false;
    /**
     * Reset on each onShow and set on the first carousel pick. initializePrograms uses it to
     * choose between a smooth scroll and an instant one.
     */
    private boolean selectionFromUser = false;

    /**
     * One-shot flag. When it is true, the next refreshVolumeMeters call clears it and returns
     * without drawing. Program and focus changes set it; onTap, onVolumeChanged and
     * onMuteIconClicked clear it, so those actions always draw.
     */
    private boolean skipVolumeUpdate = false;
    /**
     * Built on the first mandatory update and reused for every later show. ProgramsCallback skips
     * the update check while it is added.
     */
    private UpdateTVPlayDialog updateDialog;
    /**
     * The sound mixer prompt sheet, created by createSoundMixerPrompt. It is separate from
     * soundSenseSheet, which holds the sound sense invitation.
     */
    private SoundSenseInvitationSheet soundSenseInvitationSheet;
    /**
     * Set when a TV prompt is deferred for lack of a stream; consumed in onTvStreamingStarted.
     */
    private AtomicBoolean pendingStreamPrompt = new AtomicBoolean(false);
    private SoundMixerState soundMixerState = new SoundMixerState(view.getBaseContext());
    /**
     * Registered with the view model in onShow; only an update reported as mandatory opens the
     * dialog.
     */
    private EraseSectorResponse tvBoxUpdateListener = new TvBoxUpdateListenerBase() {
        @Override
        public void onUpdateCheck(boolean updateMandatory) {
            if (updateMandatory) {
                showUpdateDialog();
            }
        }
    };
    /**
     * The invitation sheet currently built by checkSoundSenseInvitation. While it is showing,
     * scheduleTs3Help posts nothing and a second invitation is not created.
     */
    private TrackedSoundSenseInvitationSheet soundSenseSheet;
    /**
     * Kept in a field so the sound menu button can cancel a pending help overlay with
     * removeCallbacks.
     */
    private Runnable showTs3HelpRunnable = new Runnable() {
        @Override
        public void run() {
            showTs3Help();
        }
    };
    /**
     * Both fields are assigned in onShow and stay null until it runs.
     */
    private Navigator navigator;
    private DeviceCapabilities deviceCapabilities;

    public HomeFragment2(HomeViewModel vm, int layoutId, BaseFragment fragment) {
        super(vm, layoutId, fragment);
    }

    /**
     * Attaches a new HomeFragment2 to the fragment, then puts the fragment into the placeholder.
     * executePendingTransactions commits the replace synchronously, so the fragment is attached
     * when show returns.
     */
    public static void show(ScreenView page, int viewId, BaseFragment fragment) {
        fragment.setViewModel(new HomeFragment2((HomeViewModel) page, viewId, fragment));
        TransitionInflater inflater = TransitionInflater.from(page.getBaseContext());
        // Transitions are set only when an inflater was obtained; otherwise the fragment is
        // swapped without them.
        if (inflater != null) {
            fragment.setEnterTransition(inflater.inflateTransition(R.transition.home_enter_transition));
            fragment.setExitTransition(inflater.inflateTransition(R.transition.home_exit_transition));
        }
        // With overlap disabled, the home enter transition waits for the previous exit transition
        // to finish.
        fragment.setAllowEnterTransitionOverlap(false);
        page.getSupportFragmentManager().beginTransaction()
                .replace(R.id.placeholder, fragment, "vm_fragment")
                .commit();
        page.getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Sends the TV volume's maximum and the selected program's step count minus one to the TV
     * details panel. This needs a selected program, because the step count is read from it.
     */
    private void updateTvProgramVolume(HomeActivity.VolumeState tvVolumeState) {
        LogDispatcher.debug(TAG, "updateTvProgramVolume() | tvVolumeState: " + tvVolumeState.toString());
        int steps = homeViewModel.getSelectedDevice().get().getVolumeSteps();
        tvDetailsFragment.updateTVVolumeProgress(tvVolumeState.getMaxVolume(), steps - 1);
    }

    /**
     * Updates Volume control. Also updates {@link TvProgramDetailsFragment} with current HA volume
     * level
     */
    private void updateVolumeBar() {
        int volume = getVolumeLevel();
        int volumeSteps = homeViewModel.getSelectedDevice().get().getSoundInVolumeSteps();
        volumeControl.setMaxValue(volumeSteps - 1);
        volumeControl.updateVolume(volume);
        tvDetailsFragment.updateHAVolumeProgress(volume, volumeSteps - 1);
    }

    /**
     * Hides all three meters at once. It also runs at the end of every fade animation.
     */
    private void hideVolumeMeters() {
        centerVolumeMeter.setVisibility(View.GONE);
        leftVolumeMeter.setVisibility(View.GONE);
        rightVolumeMeter.setVisibility(View.GONE);
    }

    /**
     * One animation object is shared by every meter that is currently visible, and its end
     * callback hides all three. If no meter is visible, no animation starts and nothing changes.
     */
    private void fadeOutVolumeMeters() {
        Animation anim = AnimationUtils
                .loadAnimation(homeViewModel.getBaseContext(), R.anim.anim_fade_out);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }

            @Override
            public void onAnimationEnd(Animation animation) {
                hideVolumeMeters();
            }

            @Override
            public void onAnimationRepeat(Animation animation) { }
        });
        if (centerVolumeMeter.getVisibility() == View.VISIBLE) {
            centerVolumeMeter.startAnimation(anim);
        }
        if (leftVolumeMeter.getVisibility() == View.VISIBLE) {
            leftVolumeMeter.startAnimation(anim);
        }
        if (rightVolumeMeter.getVisibility() == View.VISIBLE) {
            rightVolumeMeter.startAnimation(anim);
        }
    }

    @Override
    public void onShow() {
        // Recreated on every show, so capability flags such as location permission are read fresh
        // each time the screen appears.
        deviceCapabilities = new DeviceCapabilities(view.getBaseContext());

        homeViewModel.setSelectedItem(0);

        LogDispatcher.debug(TAG, "bindModel()");
        // Reset here so the first carousel scroll after showing is instant rather than smooth.
        selectionFromUser = false;

        navigator = ((Navigator) DorneviaApp.getInstance().getSystemService(Navigator.TAG));

        // The mirrors are seeded before the observers are registered below, because registering a
        // callback does not fire it for the value already held.
        volumeState = homeViewModel.getPrimaryMenu().get();
        connectionState.set(homeViewModel.getStatus().get());

        homeViewModel.addDrawerListener(new DrawerLayout.SimpleDrawerListener() { });
        // Registers the update listener, so a mandatory update reported by the service can open
        // the update dialog.
        homeViewModel.handleServiceEvent(tvBoxUpdateListener);

        /*
         * Initialize DirectionalFocusFragment
         */
        directionalFragment = (DirectionalFocusFragment) view.getSupportFragmentManager()
                .findFragmentById(R.id.directionl_focus_dialog);
        directionalFragment.setDirectionalFocusListener(this);
        directionalFragment.setDirectionalFocusProvider(this);
        directionalFragment.dismiss(false);
        toggleIcon = contentView.findViewById(R.id.imgToggle);
        toggleIcon.setOnClickListener(this);

        // Create some handy references to the Volume Meters
        rightVolumeMeter = view.findViewById(R.id.volume_right);
        centerVolumeMeter = view.findViewById(R.id.volume_center);
        leftVolumeMeter = view.findViewById(R.id.volume_left);
        alertIcon = view.findViewById(R.id.alertIcon);
        // The alert icon's image is set once; only its visibility changes later, through
        // addUpdateItem and removeUpdateItem.
        alertIcon.setImageResource(R.drawable.ic_alert_red);

        //Volume control SeekBar
        volumeControl = view.findViewById(R.id.volumeControl);
        // While a TV program is selected, closing the overlay re-evaluates the toggle against the
        // connection state. showTs3Help sets a different hide listener on the same fragment.
        dialogFragment = (DialogHolderFragment) view.getSupportFragmentManager()
                .findFragmentById(R.id.frag_overlay);
        dialogFragment.setOnHideListener(new DialogHolderFragment.OnHideListener() {
            @Override
            public void onHidden() {
                if (homeViewModel.getSelectedDevice().get().isSpecialMicOn()) {
                    //Refresh the status of the TVplay
                    setToggleVisible(homeViewModel.isConnected());
                }
            }
        });
        // The TV details panel starts hidden without animation. Its volume, mute and sound-in
        // events come back to this object through the three listener setters.
        tvDetailsFragment = (TvProgramDetailsFragment) view.getSupportFragmentManager()
                .findFragmentById(R.id.frag_tv);

        tvDetailsFragment.setVolumeMeterChangeListener(this);
        tvDetailsFragment.setMuteIconClickedListener(this);
        tvDetailsFragment.setSoundInVolumeListener(this);
        tvDetailsFragment.hide(false);

        // Seeds the TV volume before the secondary-menu callback is registered, then pushes it and
        // the current mute state into the panel.
        tvVolumeState = homeViewModel.getSecondaryMenu().get();
        updateTvProgramVolume(tvVolumeState);
        tvDetailsFragment.updateTvMuted(homeViewModel.isConnectedForSide());

        volumeControl.setVolumeMeterChangeListener(this);
        volumeControlHolder = view.findViewById(R.id.volumeControlHolder);
        dialogFragment.hide();

        // Tags each meter with the side it represents; the center meter stands for both sides.
        rightVolumeMeter.setSide(Side.LEFT);
        centerVolumeMeter.setSide(Side.BOTH);
        leftVolumeMeter.setSide(Side.RIGHT);

        muteIcon = contentView.findViewById(R.id.img_mute);
        batteryIcon = contentView.findViewById(R.id.img_batteryStatus);
        batteryIcon.setOnClickListener(this);
        ImageView helpIcon = contentView.findViewById(R.id.img_help);
        helpIcon.setOnClickListener(this);
        programTitleView = contentView.findViewById(R.id.program_title_text_view);
        programSubTitleView = contentView.findViewById(R.id.program_sub_title_text_view);
        // Shows the title for whatever program the view model already holds, before any program
        // callback fires.
        updateProgramTitle(homeViewModel.getSelectedDevice().get());

        /*
         * Program Selector
         */
        programSelector = view.findViewById(R.id.program_selector);
        // With no item animator, the frequent notifyItemChanged and notifyDataSetChanged calls
        // redraw the carousel without change animations.
        programSelector.setItemAnimator(null);
        programSelector.setOnProgramSelectedListener(this);
        programSelector.setOnProgramListReadyListener(this);
        programSelector.setup(getFragment()
                .requireActivity(), homeViewModel.getStatus().get(), this);

        soundMenuButton = view.findViewById(R.id.btn_sound_menu);
        soundMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels any pending TS3 help, so the overlay cannot open after the user has
                // already left for the sound menu.
                handler.removeCallbacks(showTs3HelpRunnable);
                navigator.navigateTo(getFragment().requireActivity(), Screen.SOUND_MENU);
            }
        });

        /*
         Set User interface. If we already have a model we are not triggered by the View Models
         observers, so update the UI.
         */
        HearingAidProgram device = DorneviaApp.getInstance().getHearingAidService().getHaDeviceService().getCurrentVolume();
        if (device != null) {
            updateState(device, true);
            directionalFragment.setSelectedFocus(device.getProgramKey());
            updateVisibility(device);
            initialized = true;
        }

        setToolbarTitle(getContentView().getResources().getString(R.string.general_start));
        setToolbarVisibility(View.GONE);

        muteIcon.setOnClickListener(this);
        // Seeds the muted-side flags from the header and footer flags before their callbacks are
        // registered.
        leftEnabled.set(homeViewModel.getHeaderVisible().get());
        rightEnabled.set(homeViewModel.getFooterVisible().get());

        //Add observers for available data
        homeViewModel.getStatus().addOnPropertyChangedCallback(connectionStateCallback);
        homeViewModel.getRightBatteryLevel().addOnPropertyChangedCallback(rightBatteryCallback);
        homeViewModel.getLeftBatteryLevel().addOnPropertyChangedCallback(leftBatteryCallback);
        homeViewModel.getDevices().addOnPropertyChangedCallback(programsCallback);
        homeViewModel.getSelectedDevice().addOnPropertyChangedCallback(selectedProgramCallback);
        homeViewModel.getHeaderVisible().addOnPropertyChangedCallback(leftEnabledCallback);
        homeViewModel.getFooterVisible().addOnPropertyChangedCallback(rightEnabledCallback);
        homeViewModel.getDrawerOpen().addOnPropertyChangedCallback(tvDetailsRefreshCallback);
        homeViewModel.getLoadingFlag().addOnPropertyChangedCallback(tvDetailsCallback);
        homeViewModel.getErrorVisible().addOnPropertyChangedCallback(reloadCallback);
        homeViewModel.getVisibleState().addOnPropertyChangedCallback(connectionCallback);
        homeViewModel.getPrimaryMenu().addOnPropertyChangedCallback(volumeStateCallback);
        homeViewModel.getSecondaryMenu().addOnPropertyChangedCallback(tvVolumeCallback);
        showBatteryWarning.addOnPropertyChangedCallback(warningCallback);
        //Initial UI updates since initial callbacks are not triggered
        homeViewModel.getStatus().notifyChange();
        homeViewModel.setActivityTitle();
        // Draws the mute icon and TV mute state without redrawing the meters.
        refreshMuteIcon(false);
        // Navigates straight to the location primer when location permission is missing.
        showLocationPrimer();

        // Sets the slider only when the primary menu holds at least one side's volume. For
        // example, 8 steps and a left volume of 3 in the LeftOfOne state give a maximum of 7 and
        // progress 3.
        if (homeViewModel.getPrimaryMenu().get() != null &&
                (homeViewModel.getPrimaryMenu().get().getLeftVolume() != null ||
                homeViewModel.getPrimaryMenu().get().getRightVolume() != null)) {

            int maxVolume = homeViewModel.getSelectedDevice().get().getSoundInVolumeSteps();
            volumeControl.setMaxValue(maxVolume - 1);
            volumeControl.setProgress(getProgressValue());
        }

        ImageView navDrawerImage = contentView.findViewById(R.id.img_navigation_drawer);
        // This image opens the help screen through showHelp.
        navDrawerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeViewModel.showHelp();
            }
        });

        // Draws the steady battery or Bluetooth icon for the current state before any battery
        // callback fires.
        updateBatteryStatus(false);
        FadeAnimations.startFadeInAnimation(contentView.findViewById(R.id.activity_startpage));
        checkSoundSenseInvitation();
        // ts3BoxPrefs is null until this point; updateStreamingId checks for that.
        ts3BoxPrefs = new Ts3BoxPrefsHelper(view.getBaseContext());

    }

    /**
     * Only acts when the main device has a TV stream id. It then shows or removes the update entry
     * in the drawer, depending on whether the stored prefs still ask for an alert for that stream.
     */
    private void checkTs3Update() {
        HearingAidProgram mainDevice = ((BaseHearingAidActivity) homeViewModel).getMainDevice();
        if (mainDevice != null && mainDevice.getTvStreamId() != null) {
            if (mainDevice.getTvStreamId() != null && ts3BoxPrefs.shouldShowAlert(mainDevice.getTvStreamId())) {
                addUpdateItem();
            } else {
                removeUpdateItem();
            }
        }
    }

    /**
     * Schedules the TS3 help overlay if it has not been shown yet and location is allowed.
     *
     * @param shouldDelay indicates if launch should be delayed by about a second
     */
    private void scheduleTs3Help(boolean shouldDelay) {
        boolean isNotRegistered = !deviceCapabilities.isTs3HelpShown();
        boolean locationNotAllowed = !deviceCapabilities.isLocationGranted();

        // Counts of 0 and -1 schedule no help. Demo mode must be off, location
        // granted, the help not yet seen, and no sound sense sheet showing.
        int count = programSelector.getAdapter().getItemCount();
        if (!DorneviaApp.getInstance().isDemoMode() && !locationNotAllowed &&
                isNotRegistered && count != 0 && count != -1 &&
                (soundSenseSheet == null || !soundSenseSheet.isShowing())) {
            // ProgramsCallback passes true for a 1200 ms delay, and the invitation buttons pass
            // false for 200 ms.
            handler.postDelayed(showTs3HelpRunnable, shouldDelay ? 1200L : 200L);
        }
    }

    /**
     * Leaves the home screen for the location primer when permission is not granted; otherwise it
     * does nothing.
     */
    private void showLocationPrimer() {
        if (!deviceCapabilities.isLocationGranted()) {
            navigator.navigateTo(getFragment().requireActivity(), Screen.LOCATION_PRIMER);
        }
    }

    /**
     * Clears TV streaming state first while a TV program is selected, then removes every observer
     * that onShow registered.
     */
    @Override
    public void onHide() {
        clearStreamingState();
        homeViewModel.getStatus().removeOnPropertyChangedCallback(connectionStateCallback);
        homeViewModel.getRightBatteryLevel().removeOnPropertyChangedCallback(rightBatteryCallback);
        homeViewModel.getLeftBatteryLevel().removeOnPropertyChangedCallback(leftBatteryCallback);
        homeViewModel.getDevices().removeOnPropertyChangedCallback(programsCallback);
        homeViewModel.getSelectedDevice().removeOnPropertyChangedCallback(selectedProgramCallback);
        homeViewModel.getHeaderVisible().removeOnPropertyChangedCallback(leftEnabledCallback);
        homeViewModel.getFooterVisible().removeOnPropertyChangedCallback(rightEnabledCallback);
        homeViewModel.getErrorVisible().removeOnPropertyChangedCallback(reloadCallback);
        homeViewModel.getDrawerOpen().removeOnPropertyChangedCallback(tvDetailsRefreshCallback);
        homeViewModel.getLoadingFlag().removeOnPropertyChangedCallback(tvDetailsCallback);
        homeViewModel.getVisibleState().removeOnPropertyChangedCallback(connectionCallback);
        homeViewModel.getPrimaryMenu().removeOnPropertyChangedCallback(volumeStateCallback);
        homeViewModel.getSecondaryMenu().removeOnPropertyChangedCallback(tvVolumeCallback);
        showBatteryWarning.removeOnPropertyChangedCallback(warningCallback);
    }

    /**
     * Program Selector callbacks
     */
    @Override
    public void onProgramListReady() {
        //Stop showing polling progress indicator on program selector
        LogDispatcher.debug(TAG, "onProgramListReady() - programSelector");
        homeViewModel.stopPolling();
        updateProgramTitle(DorneviaApp.getInstance().getHearingAidService().getHaDeviceService().getCurrentVolume());
    }

    /**
     * Puts the TV box update entry at the top of the drawer unless it is already first, then shows
     * the alert icon. Only position 0 is checked for a duplicate. With no adapter it returns
     * before touching the alert icon.
     */
    public void addUpdateItem() {
        RecyclerView drawerRecycler = view.findViewById(R.id.navDrawerRecyclerView);
        NavDrawerAdapter adapter = ((NavDrawerAdapter) drawerRecycler.getAdapter());

        if (adapter == null) {
            return;
        }

        ActionMenuItem item;
        item = (ActionMenuItem) adapter.getItem(0);

        if (item.titleRes != R.string.update_ts3_box_title) {
            item = new ActionMenuItem(R.drawable.update,
                    R.string.update_ts3_box_title, Screen.TV_BOX_UPDATE);
            item.enable();
            adapter.addItem(item, 0);
        }

        alertIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Records in the prefs that the alert was shown for the main device's stream id before showing
     * the dialog. The dialog is built once: Later adds the drawer entry, and Update navigates to
     * the update screen with the stream id as an extra. Both send analytics.
     */
    private void showUpdateDialog() {
        final HearingAidProgram program = ((BaseHearingAidActivity) homeViewModel)
                .getMainDevice();
        if (program != null) {
            byte[] streamingId = program.getTvStreamId();
            ts3BoxPrefs.setAlertShown(true, streamingId);
        }

        if (updateDialog == null) {
            updateDialog = UpdateTVPlayDialog.newInstance(new UpdateTVPlayDialog.UpdateOptionSelectedListener() {
                @Override
                public void onLaterClicked() {
                    addUpdateItem();
                    sendUpdateAnalytics(true);
                }

                @Override
                public void onUpdateClicked() {
                    Bundle extras = new Bundle();
                    HearingAidProgram current = ((BaseHearingAidActivity) homeViewModel)
                            .getMainDevice();
                    if (current != null) {
                        extras.putByteArray("TvBoxUpdateActivity_EXTRA_TV_BOX_STREAMING_ID",
                                current.getTvStreamId());
                    }
                    navigator.transitionTo(getFragment().requireActivity(), Screen.TV_BOX_UPDATE, extras);
                    sendUpdateAnalytics(false);
                }
            });
        }
        homeViewModel.showDialog(updateDialog);
    }

    private void sendUpdateAnalytics(boolean later) {
        // The detected apps are reported as one bracketed, comma-separated string built by
        // Arrays.toString.
        String detectedApps = Arrays.toString(AppInfo.getDetectedApps());
        if (later) {
            AnalyticsEvent.ts3UpdateLater(detectedApps).send();
        } else {
            AnalyticsEvent.ts3UpdateNow(detectedApps).send();
        }
    }

    /**
     * Called with a stream id. It removes the drawer update entry and clears the stored prefs for
     * that stream.
     */
    public void handleStreamingId(byte[] streamingId) {
        removeUpdateItem();
        ts3BoxPrefs.clear(streamingId);
    }

    /**
     * Removes the first drawer entry only when it is the update entry, then hides the alert icon
     * whether or not anything was removed.
     */
    private void removeUpdateItem() {
        RecyclerView drawerRecycler = view.findViewById(R.id.navDrawerRecyclerView);
        NavDrawerAdapter adapter = ((NavDrawerAdapter) drawerRecycler.getAdapter());

        ActionMenuItem item = (ActionMenuItem) adapter.getItem(0);
        if (item.titleRes == R.string.update_ts3_box_title) {
            adapter.removeItem(0);
        }

        alertIcon.setVisibility(View.GONE);
    }

    @Override
    public void onProgramSelected(int item) {
        selectionFromUser = true;
        HearingAidProgram newProgram = getProgramById(item);
        hideVolumeMeters();
        homeViewModel.setSelectedIndex(item);
        homeViewModel.getSelectedDevice().set(newProgram);
        showSoundMixerPrompt(newProgram, soundSenseInvitationSheet);
        if (!Objects.requireNonNull(newProgram).isCustomProgram()) {
            // Set before the model update, so the next refreshVolumeMeters call returns without
            // drawing.
            skipVolumeUpdate = true;
            homeViewModel.updateModel(Side.BOTH, newProgram.getVolume5(), newProgram.getVolume5());
            homeViewModel.setModelEnabled(Side.BOTH, false);
        }

        // Focus programs keep their current directional selection; any other program makes its own
        // key the selected focus.
        if (!newProgram.isFocusProgram()) {
            directionalFragment.setSelectedFocus(item);
        }

        if (DeviceProgram.isSpecialValue(item) && homeViewModel.isConnected()) {
            AnalyticsEvent.enteredTs3().send();
            setToggleVisible(true);
            updateStreamingId(newProgram);
        }

        if (!newProgram.isSpecialMicOn()) {
            homeViewModel.clearState();
        }

        updateProgramTitle(newProgram);
        ProgramPreferences preferences = DorneviaApp.getInstance().getStorage().getProgramPreferences(newProgram);
        AnalyticsEvent.programUsed(newProgram, preferences.getIpTag(), preferences.getIpSavedState()).send();
    }

    /**
     * Returns true only when the sheet was shown. A TV program with no stream defers the prompt. A
     * blocked prompt, an opened mixer or a program that is not MT or Zen unblocks and dismisses.
     * Otherwise the stored count decides: counts 0, 1 and 2 are only incremented, count 3 blocks
     * and shows the sheet and then becomes 4, and above 3 nothing happens. So the fourth eligible
     * selection shows it once.
     */
    @VisibleForTesting
    public boolean showSoundMixerPrompt(HearingAidProgram newProgram,
                                        SoundSenseInvitationSheet soundSenseSheet) {
        // A TV program that is not streaming defers the prompt. ensureConnected sets
        // pendingStreamPrompt, and onTvStreamingStarted replays this call once the stream starts.
        if (newProgram.isSpecialMicOn() && !ensureConnected()) {
            return false;
        }
        // Clears any earlier deferral, because this call now runs the full decision.
        pendingStreamPrompt.set(false);
        boolean showPrompt = false;
        // showPrompt is true when the prompt is blocked or the mixer was already opened, and in
        // that case no sheet is shown.
        if (soundMixerState.isPromptBlocked() || soundMixerState.isSoundMixerOpened()) {
            showPrompt = true;
        }

        if (!newProgram.isMtOrZen() || showPrompt) {
            soundMixerState.setPromptBlocked(false);
            if (soundSenseSheet != null) {
                soundSenseSheet.dismiss();
            }
            return false;
        } else {
            int count = soundMixerState.getPromptCount();
            if (count == 3) {
                soundMixerState.setPromptBlocked(true);
                SoundSenseInvitationSheet sheet;
                if (soundSenseSheet == null) {
                    // Reuses the sheet passed in; only when none was passed is a new one built,
                    // which also stores it in soundSenseInvitationSheet.
                    sheet = createSoundMixerPrompt(getFragment().getActivity());
                } else {
                    sheet = soundSenseSheet;
                }
                sheet.show();
            } else {
                if (count < 3) {
                    soundMixerState.incrementPromptCount();
                }
                return false;
            }
        }
        soundMixerState.incrementPromptCount();
        return true;
    }

    /**
     * When not connected, it records the deferral in pendingStreamPrompt so onTvStreamingStarted
     * can replay the prompt, and returns false.
     */
    private boolean ensureConnected() {
        if (!homeViewModel.isConnected()) {
            pendingStreamPrompt.set(true);
            return false;
        }
        return true;
    }

    private SoundSenseInvitationSheet createSoundMixerPrompt(Activity activity) {
        // A one-element array gives the anonymous listeners a value they can write. It stays empty
        // when the sheet is closed without a button, and trackPromptResult then reports NoThanks.
        final String[] decision = {""};
        soundSenseInvitationSheet = new SoundSenseInvitationSheet(activity);
        soundSenseInvitationSheet.setLaterText(R.string.soundmixer_prompt_no);
        soundSenseInvitationSheet.setSeparatorVisibility(View.INVISIBLE);
        soundSenseInvitationSheet.setDontShowVisibility(View.GONE);
        soundSenseInvitationSheet.setTitle(R.string.soundmixer_prompt_title);
        soundSenseInvitationSheet.setBodyText(R.string.soundmixer_prompt_body);
        soundSenseInvitationSheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                trackPromptResult(decision[0]);
                soundMixerState.setPromptBlocked(false);
            }
        });
        soundSenseInvitationSheet.setTryItClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The decision is written before dismiss, so the dismiss listener reports TryIt
                // rather than the default.
                decision[0] = "TryIt";
                soundSenseInvitationSheet.dismiss();
                openSoundMixer();
            }
        });
        soundSenseInvitationSheet.setLaterClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decision[0] = "NoThanks";
                // Blocks the prompt before dismissing, but the dismiss listener then sets the
                // block back to false.
                soundMixerState.setPromptBlocked(true);
                soundSenseInvitationSheet.dismiss();
            }
        });
        return soundSenseInvitationSheet;
    }

    /**
     * An empty or null decision is sent as NoThanks; any other string is sent unchanged.
     */
    private void trackPromptResult(String s) {
        String result = "NoThanks";
        if (!TextUtils.isEmpty(s)) {
            result = s;
        }
        AnalyticsEvent.mixerInvitation(result).send();
    }

    private void openSoundMixer() {
        Bundle options = new Bundle();
        // The sound menu reads this extra to open the mixer directly.
        options.putBoolean("EXTRA_NAVIGATE_TO_SOUND_MIXER", true);
        navigator.transitionTo(getFragment().requireActivity(), Screen.SOUND_MENU, options);
    }

    /**
     * Fades the icon instead of hiding it, so the layout keeps its space.
     */
    private void setToggleVisible(boolean visible) {
        FadeAnimations.setFaded(toggleIcon, !visible);
    }

    @Override
    public void onTvStreamingStarted() {
        LogDispatcher.debug(TAG, "onStreamStart() | Home");
        ProgramSelectorAdapter adapter = programSelector.getAdapter();
        HearingAidProgram ts3 = adapter.getSelectedProgram();

        adapter.notifyItemChanged(programSelector.getAdapter().getDirectionalFocusIndex());
        setToggleVisible(homeViewModel.getSelectedDevice().get().isSpecialMicOn());
        if (programSubTitleView != null) {
            programSubTitleView.setText(R.string.ts3_subtitle_streaming);
        }
        refreshStreamingId();
        // compareAndSet consumes the flag only when it was set, and the TV check runs only after
        // that succeeds.
        if (pendingStreamPrompt.compareAndSet(true, false) && ts3.isSpecialMicOn()) {
            showSoundMixerPrompt(ts3, soundSenseInvitationSheet);
        }
    }

    @Override
    public void onTvStreamingStopped() {
        LogDispatcher.debug(TAG, "onStreamStop() | Home");
        programSelector.getAdapter().notifyItemChanged(programSelector.getAdapter().getDirectionalFocusIndex());
        setToggleVisible(false);
        programSubTitleView.setText(R.string.ts3_subtitle_not_streaming);
        if (tvDetailsFragment.isShown()) {
            tvDetailsFragment.hide(true);
        }
        clearStreamingState();
    }

    /**
     * Refresh the model used to define whether new streaming id is retrieved for the selected
     * program
     */
    private void refreshStreamingId() {
        HearingAidProgram selected = homeViewModel.getSelectedDevice().get();
        if (selected != null && selected.isSpecialMicOn() && homeViewModel.isConnected()) {
            updateStreamingId(selected);
        }
    }

    /**
     * Update the streaming id so TS3 status can be updated.
     *
     * @param selectedProgram current selected program
     */
    private void updateStreamingId(HearingAidProgram selectedProgram) {
        if (ts3BoxPrefs != null &&
                !ts3BoxPrefs.shouldShowAlert(selectedProgram.getTvStreamId()) &&
                ts3BoxPrefs.shouldScanForFwVersion(selectedProgram.getTvStreamId())) {
            homeViewModel.setStreamingId(selectedProgram.getTvStreamId());
        }
    }

    /**
     * Clears the view model's streaming state only when the selected program is a TV program.
     */
    private void clearStreamingState() {
        HearingAidProgram selected = homeViewModel.getSelectedDevice().get();
        if (selected != null && selected.isSpecialMicOn()) {
            homeViewModel.clearState();
        }
    }

    /**
     * Hides volume controls for programs that don't have them
     * @param program Current program
     */
    private void updateVisibility(HearingAidProgram program) {
        // INVISIBLE keeps the volume holder's space in the layout, while the mute icon is removed
        // with GONE.
        volumeControlHolder.setVisibility(program.isAvailable() ? View.INVISIBLE : View.VISIBLE);
        muteIcon.setVisibility(program.isAvailable() ? View.GONE : View.VISIBLE);
    }

    /* Refresh Volume UI */

    private void refreshVolumeMeters() {
        if (skipVolumeUpdate) {
            skipVolumeUpdate = false;
            return;
        }
        HearingAidProgram program = homeViewModel.getSelectedDevice().get();
        if (centerVolumeMeter == null || leftVolumeMeter == null || rightVolumeMeter == null ||
                program == null) {
            return;
        }

        // A side missing from the local state falls back to the view model's primary menu value.
        // For example, a local left of null and a menu left of 5 give 5.
        Integer leftVolumeLevel = volumeState.getLeftVolume() == null ?
                homeViewModel.getPrimaryMenu().get().getLeftVolume() : volumeState.getLeftVolume();
        Integer rightVolumeLevel = volumeState.getRightVolume() == null ?
                homeViewModel.getPrimaryMenu().get().getRightVolume() : volumeState.getRightVolume();
        if (leftVolumeLevel == null && rightVolumeLevel == null) {
            return;
        }

        int visible = resolveMeterVisibility(program, leftVolumeLevel, rightVolumeLevel);
        // The center meter shows exactly when resolveMeterVisibility returns VISIBLE, and the side
        // meters take the opposite.
        int centerVis = visible == View.GONE ? View.GONE : View.VISIBLE;
        int rightVis = centerVis == View.VISIBLE ? View.GONE : View.VISIBLE;
        int leftVis = centerVis == View.VISIBLE ? View.GONE : View.VISIBLE;

        centerVolumeMeter.setVisibility(centerVis);
        rightVolumeMeter.setVisibility(rightVis);
        leftVolumeMeter.setVisibility(leftVis);

        if (centerVis == View.VISIBLE) {
            // The center meter shows the muted icon only when all connected sides are muted and
            // the program is locked; otherwise it shows the resolved level plus one.
            if (isBothSidesActive() && program.isLocked()) {
                Drawable muteIcon = HomeScreenDrawables
                        .getNormalVolumeMutedIcon(view.getBaseContext());
                centerVolumeMeter.setText("");
                centerVolumeMeter.setBackground(muteIcon);
            } else {
                // Levels are zero-based, so a level of 3 is shown as 4.
                centerVolumeMeter.setText(String.valueOf(getVolumeLevel() + 1));
                Drawable drawable = view.getBaseContext().getResources().getDrawable(
                        R.drawable.home_screen_circle_black, null);
                centerVolumeMeter.setBackground(drawable);
            }
        }
        if (rightVis == View.VISIBLE) {
            // In the RightOfTwo state this meter gets the disconnected icon and no number.
            if (connectionState.get().equals(ConnectionState2.RightOfTwo)) {
                rightVolumeMeter.setText("");
                Drawable drawable = HomeScreenDrawables
                        .getHomescreenDisconnectedIcon(view.getBaseContext());
                rightVolumeMeter.setBackground(drawable);
            } else if (leftEnabled.get()) {
                // With this side's flag set and the program locked, the meter shows the muted
                // icon. Otherwise it shows a blue circle with the level plus one.
                if (program.isLocked()) {
                    Drawable muteIcon = HomeScreenDrawables
                            .getRightVolumeMutedIcon(view.getBaseContext());
                    rightVolumeMeter.setText("");
                    rightVolumeMeter.setBackground(muteIcon);
                } else {

                    Drawable drawable = view.getBaseContext().getResources()
                            .getDrawable(R.drawable.home_screen_circle_blue, null);
                    rightVolumeMeter.setBackground(drawable);
                    rightVolumeMeter.setText(String.valueOf(leftVolumeLevel + 1));
                }
            } else {
                rightVolumeMeter.setText(String.valueOf(leftVolumeLevel + 1));
                Drawable drawable = view.getBaseContext().getResources()
                        .getDrawable(R.drawable.home_screen_circle_blue, null);
                rightVolumeMeter.setBackground(drawable);
            }
        }
        if (leftVis == View.VISIBLE) {
            // In the LeftOfTwo state this meter gets the disconnected icon and no number.
            if (connectionState.get().equals(ConnectionState2.LeftOfTwo)) {
                leftVolumeMeter.setText("");

                Drawable drawable = HomeScreenDrawables
                        .getHomescreenDisconnectedIcon(view.getBaseContext());
                leftVolumeMeter.setBackground(drawable);
            } else if (rightEnabled.get()) {
                // With this side's flag set and the program locked, the meter shows the muted
                // icon. Otherwise it shows a red circle with the level plus one.
                if (program.isLocked()) {
                    Drawable muteIcon = HomeScreenDrawables
                            .getLeftVolumeMutedIcon(view.getBaseContext());
                    leftVolumeMeter.setText("");
                    leftVolumeMeter.setBackground(muteIcon);
                } else {
                    Drawable drawable = view.getBaseContext().getResources()
                            .getDrawable(R.drawable.home_screen_circle_red, null);
                    leftVolumeMeter.setBackground(drawable);
                    leftVolumeMeter.setText(String.valueOf(rightVolumeLevel + 1));
                }
            } else {
                leftVolumeMeter.setText(String.valueOf(rightVolumeLevel + 1));
                Drawable drawable = view.getBaseContext().getResources()
                        .getDrawable(R.drawable.home_screen_circle_red, null);
                leftVolumeMeter.setBackground(drawable);
            }
        }

        // Removing the pending fade first restarts the two-second timer on each refresh, so quick
        // successive changes keep the meters on screen.
        handler.removeCallbacks(fadeRunnable);
        handler.postDelayed(fadeRunnable, 2000L);
    }

    /**
     * VISIBLE selects the combined center meter. In TwoOfTwo it is chosen when both sides are
     * muted on a locked program, or when neither side is muted-and-locked and both levels are
     * equal: left 5 and right 5 give the center, left 5 and right 6 give the pair. One aid
     * connected of two gives the pair, and a single fitted aid gives the center. Any other state,
     * such as Disconnected, returns GONE.
     */
    private int resolveMeterVisibility(HearingAidProgram program, Integer leftVolumeLevel, Integer rightVolumeLevel) {
        int visibility = View.GONE;
        switch (connectionState.get()) {
            case TwoOfTwo:
                if (rightEnabled.get() && leftEnabled.get() && program.isLocked()) {
                    visibility = View.VISIBLE;
                } else if (((leftEnabled.get() || rightEnabled.get()) && program.isLocked())) {
                    visibility = View.GONE;
                } else {
                    visibility = leftVolumeLevel.equals(rightVolumeLevel) ? View.VISIBLE : View.GONE;
                }
                break;
            case RightOfTwo:
            case LeftOfTwo:
                visibility = View.GONE;
                break;
            case LeftOfOne:
            case RightOfOne:
                visibility = View.VISIBLE;
                break;
        }
        return visibility;
    }

    private void refreshMuteIcon(boolean refreshSliders) {
        // The error-visible flag carries the mute state. It picks the icon and is also pushed to
        // the TV details panel.
        boolean isMutedState = homeViewModel.getErrorVisible().get();
        if (isMutedState) {
            muteIcon.setImageDrawable(HomeScreenDrawables.getMutedIcon(view.getBaseContext()));
        } else {
            muteIcon.setImageDrawable(HomeScreenDrawables.getUnmutedIcon(view.getBaseContext()));
        }
        tvDetailsFragment.updateHAMute(isMutedState);

        // ReloadCallback passes true, so a mute change also redraws the meters through onTap.
        if (refreshSliders) {
            onTap();
        }
    }

    /**
     * Reports whether every connected side is flagged muted. A single connected side checks only
     * its own flag, and TwoOfTwo needs both flags. Any other state returns false.
     */
    private boolean isBothSidesActive() {
        boolean isActive = false;
        switch ((ConnectionState2) homeViewModel.getStatus().get()) {
            case RightOfOne:
            case RightOfTwo:
                isActive = rightEnabled.get();
                break;
            case LeftOfOne:
            case LeftOfTwo:
                isActive = leftEnabled.get();
                break;
            case TwoOfTwo:
                isActive = (leftEnabled.get() && rightEnabled.get());
        }
        return isActive;
    }

    /**
     * Updates the side enabled on request.
     * @param enabled Should been set to or not.
     */
    private void setSideEnabled(boolean enabled) {
        switch (connectionState.get()) {
            case TwoOfTwo:
                leftEnabled.set(enabled);
                rightEnabled.set(enabled);
                break;
            case LeftOfOne:
            case LeftOfTwo:
                leftEnabled.set(enabled);
                break;
            case RightOfOne:
            case RightOfTwo:
                rightEnabled.set(enabled);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_help:
                List<HelpItem> items = new ArrayList<>();
                if (homeViewModel.getSelectedDevice().get().isAvailable()) {
                    items.add(new HelpItem(R.string.general_sound_menu,
                            R.string.dex_start_help, soundMenuButton));
                    AnalyticsEvent.helpUsed(Screen.HOME, "dex").send();
                } else {
                    if (homeViewModel.getSelectedDevice().get().isSpecialMicOn()) {
                        items.add(new HelpItem(R.string.help_ts3_volume_overlay_title,
                                R.string.help_ts3_volume_overlay_text, toggleIcon));
                        setToggleVisible(true);
                        AnalyticsEvent.helpUsed(Screen.HOME, "ts3").send();
                    } else {
                        AnalyticsEvent.helpUsed(Screen.HOME, "normal").send();
                    }
                    HelpItem programHelp = new HelpItem(R.string.help_home_program_title,
                            R.string.help_home_carousel_text, programSelector);
                    HelpItem volume = new HelpItem(R.string.general_volume,
                            R.string.help_home_slider_text, volumeControl.getView());
                    HelpItem mute = new HelpItem(R.string.general_mute,
                            R.string.help_home_mute_text, muteIcon);
                    HelpItem menu = new HelpItem(R.string.general_sound_menu,
                            R.string.help_home_sound_menu, soundMenuButton);

                    items.add(programHelp);
                    items.add(volume);
                    items.add(mute);
                    items.add(menu);
                }
                dialogFragment.showHelpItems(items);
                dialogFragment.show();
                break;
            case R.id.img_mute:
                onMuteIconClicked(muteIcon);
                break;
            case R.id.img_batteryStatus:
                // Clearing the warning with notifyChange makes WarningCallback redraw a steady
                // icon before the panel opens.
                showBatteryWarning.set(false);
                showBatteryWarning.notifyChange();
                dialogFragment.showFragment(v, batteryStatusFragment);
                dialogFragment.show();
                AnalyticsEvent.batteryStatusShown().send();
                break;
            case R.id.imgToggle:
                AnalyticsEvent.showAdvancedVolumePage().send();
                updateTvProgramVolume(tvVolumeState);
                tvDetailsFragment.showHideFragment();
                sendPageChangeTrackingEvent(getFragment().getActivity());
                break;
        }
    }

    /**
     * Toggles mute on the active sides.
     * @param v View clicked
     */
    @Override
    public void onMuteIconClicked(View v) {
        boolean connected = !isBothSidesActive();

        homeViewModel.setPowerState(connected);
        setSideEnabled(connected);

        homeViewModel.getErrorVisible().set(connected);
        homeViewModel.getHeaderVisible().set(connected);
        homeViewModel.getFooterVisible().set(connected);

        // Cleared so the refresh below always draws, even right after a program change set the
        // flag.
        skipVolumeUpdate = false;

        refreshVolumeMeters();
        AnalyticsEvent.muteUsed(connected).send();
    }

    @Override
    public void onTvVolumeChanged(int i, boolean b) {
        homeViewModel.getDrawerOpen().set(false);
        homeViewModel.getLoadingFlag().set(false);
        homeViewModel.setRingerMuted(i, i, b);
    }

    @Override
    public void onTvStateChanged(boolean b) {
        homeViewModel.getDrawerOpen().set(b);
        homeViewModel.getLoadingFlag().set(b);
        homeViewModel.setLocked(b);
    }

    /**
     * Update volume If a Jog change is detected
     *
     * @param progress the new progress, this is translated to a volume
     * @param programDeviceSync should the volume change be reflected on device.
     */
    @Override
    public void onVolumeChanged(int progress, boolean programDeviceSync) {
        skipVolumeUpdate = false;
        resetMute(homeViewModel.getSelectedDevice().get());
        updateVolumeState(progress);
        int left = volumeState.getLeftVolume() != null ? volumeState.getLeftVolume() : -1;
        int right = volumeState.getRightVolume() != null ? volumeState.getRightVolume() : -1;
        homeViewModel.setVolume(left, right, programDeviceSync);
    }

    /**
     * Reset mute state if device program is provided.
     * @param device device program
     */
    private void resetMute(HearingAidProgram device) {
        if (device != null && device.isLocked()) {
            setSideEnabled(false);
            homeViewModel.getErrorVisible().set(false);
            homeViewModel.getHeaderVisible().set(false);
            homeViewModel.getFooterVisible().set(false);
        }
    }

    @Override
    public void onTap() {
        skipVolumeUpdate = false;
        refreshVolumeMeters();
    }

    /**
     * Updates the VolumeState if a gesture is detected with a known value
     * @param progress Progress value the user pushed to.
     */
    private void updateVolumeState(int progress) {
        int left = volumeState.getLeftVolume() != null ? volumeState.getLeftVolume() : 0;
        int right = volumeState.getRightVolume() != null ? volumeState.getRightVolume() : 0;
        switch (connectionState.get()) {
            case LeftOfTwo:
            case LeftOfOne:
                volumeState.setLeftVolume(progress);
                volumeState.setRightVolume(null);
                break;
            case RightOfTwo:
            case RightOfOne:
                volumeState.setRightVolume(progress);
                volumeState.setLeftVolume(null);
                break;
            case TwoOfTwo:
                if (left == right) {
                    //As JointVolume is active, update both hearing aids with the new value
                    volumeState.setLeftVolume(progress);
                    volumeState.setRightVolume(progress);
                } else if (left > right) {
                    volumeState.setLeftVolume(progress);
                    int newRight = volumeState.getLeftVolume() - (left - right);
                    if (newRight < 0) {
                        newRight = 0;
                    }
                    volumeState.setRightVolume(newRight);
                } else if (right > left) {
                    volumeState.setRightVolume(progress);
                    int newLeft = volumeState.getRightVolume() - (right - left);
                    if (newLeft < 0) {
                        newLeft = 0;
                    }
                    volumeState.setLeftVolume(newLeft);
                }
                break;
        }
        refreshVolumeMeters();
    }

    /**
     * Return a default volume if either one side is not available or one side is not active.
     * @return volume value
     */
    private int getVolumeLevel() {
        // A missing side counts as 1. One connected aid returns its own side. TwoOfTwo returns the
        // louder side, unless exactly one side is flagged muted on a locked program. Then it
        // returns the other side: left flagged with left 7 and right 3 returns 3. Other states
        // return the right side.
        int defaultValue = 1;
        int leftVolumeLevel = volumeState.getLeftVolume() != null ? volumeState.getLeftVolume() :
                defaultValue;
        int rightVolumeLevel = volumeState.getRightVolume() != null ? volumeState.getRightVolume() :
                defaultValue;
        HearingAidProgram device = homeViewModel.getSelectedDevice().get();
        switch (connectionState.get()) {
            case LeftOfTwo:
            case LeftOfOne:
                return leftVolumeLevel;
            case RightOfTwo:
            case RightOfOne:
                return rightVolumeLevel;
            case TwoOfTwo:
                int resolvedVolumeLevel = leftVolumeLevel > rightVolumeLevel ? leftVolumeLevel :
                        rightVolumeLevel;
                if (device != null && leftEnabled.get() && !rightEnabled.get() && device.isLocked()) {
                    //If we're in mute mode shows volume of enabled mode
                    resolvedVolumeLevel = rightVolumeLevel;
                } else if (device != null && rightEnabled.get() && !leftEnabled.get() && device.isLocked()) {
                    //If we're in mute mode shows volume of enabled mode
                    resolvedVolumeLevel = leftVolumeLevel;
                }
                return resolvedVolumeLevel;
            default:
                return rightVolumeLevel;
        }
    }

    /**
     * Mirrors getVolumeLevel but reads the view model's primary menu directly, uses -1 for a
     * missing side and switches on the view model's status. For other states it prefers the right
     * side and falls back to the left when the right is -1. For example, right -1 and left 2 give
     * 2.
     */
    private int getProgressValue() {
        int leftVolumeLevel = homeViewModel.getPrimaryMenu().get() != null &&
                homeViewModel.getPrimaryMenu().get().getLeftVolume() != null ?
                homeViewModel.getPrimaryMenu().get().getLeftVolume() : -1;
        int rightVolumeLevel = homeViewModel.getPrimaryMenu().get() != null &&
                homeViewModel.getPrimaryMenu().get().getRightVolume() != null ?
                homeViewModel.getPrimaryMenu().get().getRightVolume() : -1;
        HearingAidProgram device = homeViewModel.getSelectedDevice().get();
        switch (homeViewModel.getStatus().get()) {
            case LeftOfTwo:
            case LeftOfOne:
                return leftVolumeLevel;
            case RightOfTwo:
            case RightOfOne:
                return rightVolumeLevel;
            case TwoOfTwo:
                int resolvedVolumeLevel = leftVolumeLevel > rightVolumeLevel ? leftVolumeLevel :
                        rightVolumeLevel;
                if (device != null && leftEnabled.get() && !rightEnabled.get() && device.isLocked()) {
                    //If we're in mute mode shows volume of enabled mode
                    resolvedVolumeLevel = rightVolumeLevel;
                } else if (device != null && rightEnabled.get() && !leftEnabled.get() && device.isLocked()) {
                    //If we're in mute mode shows volume of enabled mode
                    resolvedVolumeLevel = leftVolumeLevel;
                }
                return resolvedVolumeLevel;
            default:
                return rightVolumeLevel != -1 ? rightVolumeLevel : leftVolumeLevel;
        }
    }

    /**
     * @param showWarning Indicates if the battery icon should blink as a warning.
     */
    private void updateBatteryStatus(boolean showWarning) {
        // Clears any running blink before a new icon or animation is set.
        batteryIcon.setAnimation(null);

        /* Get lowest battery level */
        BatteryStatus batteryStatus = BatteryStatus.getBatteryStatus(leftBatteryLevel.get());
        // The lower side wins, and the other side is used when that status is UNKNOWN. Example:
        // left 80 and right 30 give the right side's status.
        if (homeViewModel.getLeftBatteryLevel().get() > homeViewModel.getRightBatteryLevel().get()) {
            batteryStatus = BatteryStatus.getBatteryStatus(homeViewModel.getRightBatteryLevel().get());
            if (batteryStatus == BatteryStatus.UNKNOWN) {
                batteryStatus = BatteryStatus.getBatteryStatus(homeViewModel.getLeftBatteryLevel().get());
            }
        } else if (batteryStatus == BatteryStatus.UNKNOWN) {
            batteryStatus = BatteryStatus.getBatteryStatus(homeViewModel.getRightBatteryLevel().get());
        }

        Context context = getFragment().getContext();
        // A battery icon is drawn when both aids or a single fitted aid are connected; otherwise
        // the Bluetooth icon is drawn. showWarning chooses between the blinking and the steady
        // version of either icon.
        if (showWarning) {
            if (connectionState.get() == ConnectionState2.TwoOfTwo ||
                    connectionState.get() == ConnectionState2.LeftOfOne ||
                    connectionState.get() == ConnectionState2.RightOfOne) {
                BatteryIcons.setBatteryIconBlinking(context, batteryStatus, batteryIcon);
            } else {
                BatteryIcons.setBluetoothBlinking(context, batteryIcon);
            }
        } else {
            if (homeViewModel.getStatus().get() == ConnectionState2.TwoOfTwo ||
                    connectionState.get() == ConnectionState2.LeftOfOne ||
                    connectionState.get() == ConnectionState2.RightOfOne) {
                BatteryIcons.setBatteryIcon(context, batteryStatus, batteryIcon);
            } else {
                BatteryIcons.setBluetoothIcon(context, batteryIcon);
            }
        }
    }

    @Override
    public void bindViews(ImageView steerable, TextView label) {
        // Focus programs open the dialog with a slide factor of 1.2; all other programs use 1.
        float slideX = homeViewModel.getSelectedDevice().get().isFocusProgram() ? 1.2f : 1f;
        directionalFragment.show(steerable, label, homeViewModel.getStatus().get(), slideX);
    }

    /**
     * Maps each direction to a fixed program key. NONE maps to the key of the first device in the
     * view model's list, and any other target, such as EMPTY_CLICK, maps to -1, which
     * setLeafListener treats as no switch.
     */
    private int getFocusId(DirectionalFocusLeafs.FocusTarget target) {
        switch (target) {
            case BACK:
                return 13;
            case LEFT:
                return 14;
            case RIGHT:
                return 15;
            case FRONT:
                return 12;
            case NONE:
                return homeViewModel.getDevices().get().get(0).getProgramKey();
            default:
                return -1;
        }
    }

    /**
     * Switches to the program that belongs to the selected focus direction.
     *
     * @param target next focus target
     */
    @Override
    public void setLeafListener(final DirectionalFocusLeafs.FocusTarget target) {
        LogDispatcher.info(TAG, "onDirectionalFocusSelected(" + target.name() + ")");

        int focusId = getFocusId(target);
        HearingAidProgram currentProgram = homeViewModel.getSelectedDevice().get();

        if (null != currentProgram && (currentProgram.getProgramKey() != focusId) && (
                focusId != -1)) {
            final DeviceProgram singleProgram = DeviceProgram.createProgram(focusId);
            // When no program can be built for the key, only the immediate index update and meter
            // hiding below run.
            if (singleProgram != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        HearingAidProgram program = HearingAidProgram.copyFrom(
                                homeViewModel.getDevices().get().get(0), singleProgram);

                        initializePrograms(program);
                        resetMute(program);
                        // Set again because the flag set before the delay may already have been
                        // consumed by a refresh during the 500 ms.
                        skipVolumeUpdate = true;
                        if (!program.isCustomProgram()) {
                            homeViewModel.updateModel(Side.BOTH, program.getVolume5(), program.getVolume5());
                            homeViewModel.setModelEnabled(Side.BOTH, false);
                        }
                        // Re-checks the key when the delayed switch runs, so a program that is
                        // already selected is not set or redrawn again.
                        if (homeViewModel.getSelectedDevice().get().getProgramKey() !=
                                program.getProgramKey()) {
                            homeViewModel.getSelectedDevice().set(program);
                            updateProgramTitle(program);
                            refreshState(program);
                            volumeControl.setMaxValue(program.getSoundInVolumeSteps() - 1);
                            hideVolumeMeters();
                        }
                    }
                }, 500L);
            }
            skipVolumeUpdate = true;
            homeViewModel.setSelectedIndex(focusId);
            hideVolumeMeters();
        }
        setToggleVisible(false);
        sendFocusAnalytics(target);
    }

    private void sendFocusAnalytics(@NonNull DirectionalFocusLeafs.FocusTarget target) {
        // NONE and EMPTY_CLICK are not reported as focus changes.
        if (target == DirectionalFocusLeafs.FocusTarget.NONE ||
                target == DirectionalFocusLeafs.FocusTarget.EMPTY_CLICK) {
            return;
        }
        AnalyticsEvent.directionalFocusChanged(target).send();
    }

    /**
     * Shows one help item anchored at the carousel that cannot be dismissed. When the overlay
     * closes, the help is recorded as shown, and scheduleTs3Help posts nothing after that.
     */
    private void showTs3Help() {
        List<HelpItem> helpList = new ArrayList<>();
        HelpItem item = new HelpItem(R.string.ts3_help_title, R.string.ts3_help_body,
                programSelector);
        item.setDismissable(false);
        helpList.add(item);

        dialogFragment.showHelpItems(helpList);
        dialogFragment.setOnHideListener(new DialogHolderFragment.OnHideListener() {
            @Override
            public void onHidden() {
                deviceCapabilities.setTs3HelpShown(true);
            }
        });
        dialogFragment.show();
    }

    /**
     * @return current tvPlay icon.
     */
    @Override
    public HomeProgramHolder getProgramSelector() {
        return programSelector.getDirectionalFocusIcon();
    }

    /**
     * Update the program title with the currently selected program
     * @param program Selected program
     */
    private void updateProgramTitle(HearingAidProgram program) {
        // The title is always set. The subtitle is the favorite label for a custom program, the
        // streaming or not-streaming text for a TV program, and hidden otherwise. A null program
        // leaves the subtitle unchanged.
        String programName = ProgramInfo.fromData(program).getLocalizedLabel();

        LogDispatcher.debug(TAG, "setProgramTitle() | programName = " + programName);
        programTitleView.setText(programName);

        if (program != null) {
            if (program.isCustomProgram()) {
                String favoriteName = ProgramInfo.fromProgram(PromptMessage.FAVORITE)
                        .getLocalizedLabel();
                programSubTitleView.setText(favoriteName);
                programSubTitleView.setVisibility(View.VISIBLE);
            } else if (program.isSpecialMicOn()) {
                programSubTitleView.setText(homeViewModel.isConnected() ?
                        R.string.ts3_subtitle_streaming :
                        R.string.ts3_subtitle_not_streaming);
                programSubTitleView.setVisibility(View.VISIBLE);
            } else {
                programSubTitleView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the sound sense invitation after a short delay when it is due and not disabled.
     */
    @UiThread
    private void checkSoundSenseInvitation() {
        final HearingAidProgram program = homeViewModel.getSelectedDevice().get();
        if (program == null) {
            return;
        }
        final boolean validDevice = DeviceMerger.isValidEar(program, homeViewModel.getDeviceTitle());
        final IpStorage ipStorage = new IpStorage(view.getBaseContext());
        boolean dontShow = ipStorage.isDontShowSet();

        if (validDevice && !dontShow) {
            // True when the install is more than three days old, sound sense was never used and no
            // invitation was ever sent.
            boolean appUnseenFirstTime = isOlderThanThreeDays(DeviceUtil.getAppInstallTime(view.getBaseContext()))
                    && ipStorage.getLastInvitationTime() == 0;
            boolean promptToShow = isOlderThanOneMonth(ipStorage.getLastInvitationTime())
                    && ipStorage.getLastInvitationTime() != 0;
            // Both stored times must be set and more than a month old for the reminder wording
            // below.
            boolean appLastSeenTooLongAgo = isSetAndOlderThanOneMonth(ipStorage.getLastIpTime());
            boolean appPromptTooLongAgo = isSetAndOlderThanOneMonth(ipStorage.getLastInvitationTime());
            boolean oldInvitation = appLastSeenTooLongAgo && appPromptTooLongAgo;

            if (DorneviaApp.getInstance().isLocked() || appUnseenFirstTime || promptToShow || oldInvitation) {
                final boolean finalAppUnseenFirstTime = appUnseenFirstTime;
                final boolean finalPromptToShow = promptToShow;
                final boolean finalOldInvitation = oldInvitation;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Re-checked when the runnable runs, so two queued checks cannot stack two
                        // sheets.
                        if (soundSenseSheet != null && soundSenseSheet.isShowing()) {
                            return;
                        }
                        soundSenseSheet =
                                new TrackedSoundSenseInvitationSheet(getContentView().getContext());
                        // The first matching trigger picks the text and the don't-show option.
                        // When only the app lock triggered, none of these setters run.
                        if (finalAppUnseenFirstTime) {
                            soundSenseSheet.setDontShowVisibility(View.GONE);
                            soundSenseSheet.setBodyText(R.string.ssl_invite_1);
                        } else if (finalPromptToShow) {
                            soundSenseSheet.setDontShowVisibility(View.VISIBLE);
                            soundSenseSheet.setBodyText(R.string.ssl_invite_1);
                        } else if (finalOldInvitation) {
                            soundSenseSheet.setDontShowVisibility(View.VISIBLE);
                            soundSenseSheet.setBodyText(R.string.ssl_invite_2);
                        }
                        soundSenseSheet.setTryItClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        soundSenseSheet.setClickedView(v);
                                        soundSenseSheet.dismiss();
                                        Bundle bundle = new Bundle();
                                        bundle.putBoolean("SoundMenuFragment_EXTRA_SHOW_IP_DIALOG", true);
                                        navigator.transitionTo(getFragment().requireActivity(), Screen.SOUND_MENU, bundle);
                                    }
                                });
                        soundSenseSheet.setDontShowClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        soundSenseSheet.setClickedView(v);
                                        ipStorage.setDontShow(true);
                                        soundSenseSheet.dismiss();
                                        AnalyticsEvent.soundSenseInvitationDontShow().send();
                                        scheduleTs3Help(false);
                                    }
                                });
                        soundSenseSheet.setLaterClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        soundSenseSheet.setClickedView(v);
                                        AnalyticsEvent.soundSenseInvitationLater().send();
                                        soundSenseSheet.dismiss();
                                        scheduleTs3Help(false);
                                    }
                                });
                        // Stored just before showing, so the next check measures a month from this
                        // invitation.
                        ipStorage.setLastInvitationTime(Calendar.getInstance().getTimeInMillis());
                        soundSenseSheet.show();
                    }
                }, 300L);
            }
        }
    }

    /**
     * Checks if the given time is more than 3 days ago and no IP time is stored.
     *
     * @param last time to check
     * @return true or false
     */
    private boolean isOlderThanThreeDays(long last) {
        Calendar dateMonthAgo = Calendar.getInstance();
        // For example, an install five days old with no stored sound sense time returns true,
        // while three days minus a minute returns false.
        dateMonthAgo.add(Calendar.DATE, -3);
        long time = dateMonthAgo.getTimeInMillis();
        long ipShown = new IpStorage(view.getBaseContext()).getLastIpTime();
        return last < time && ipShown == 0;
    }

    /**
     * Checks if the given time is more than a month ago and no IP time is stored.
     *
     * @param last time to check
     * @return true or false
     */
    private boolean isOlderThanOneMonth(long last) {
        Calendar dateMonthAgo = Calendar.getInstance();
        // A last time of 0 is always earlier than a month ago, so callers that need a real
        // timestamp also check for 0.
        dateMonthAgo.add(Calendar.MONTH, -1);
        long time = dateMonthAgo.getTimeInMillis();
        long ipShown = new IpStorage(view.getBaseContext()).getLastIpTime();
        return last < time && ipShown == 0;
    }

    /**
     * Zero means the time was never stored, and it is treated as not old. Any other timestamp more
     * than a month back returns true.
     */
    private boolean isSetAndOlderThanOneMonth(long last) {
        Calendar dateMonthAgo = Calendar.getInstance();
        dateMonthAgo.add(Calendar.MONTH, -1);
        long time = dateMonthAgo.getTimeInMillis();
        return last != 0 && last < time;
    }

    /**
     * The previous screen comes from the activity intent's ScreenExtra extra, which must hold a
     * Screen constant name for Screen.valueOf. When the context is not an activity or the extra is
     * absent, an empty name is reported.
     */
    private void sendPageChangeTrackingEvent(Context context) {
        String prevScreen = "";
        if (context instanceof Activity) {
            Intent intent = ((Activity) context).getIntent();
            if (intent != null && intent.hasExtra("ScreenExtra")) {
                prevScreen = Screen.valueOf(intent.getStringExtra("ScreenExtra")).getScreenName();
            }
        }
        LogDispatcher.debug(TAG, "sendPageChangeTrackingEvent() | prevScreen = " + prevScreen);
        AnalyticsEvent.pageChange(prevScreen, "advanced_volume").send();
    }

    /**
     * Closes the mixer prompt when the new program is not an MT or Zen program; otherwise the
     * sheet stays as it is.
     */
    private void dismissSoundMixerPrompt(HearingAidProgram program) {
        if (!program.isMtOrZen() && soundSenseInvitationSheet != null) {
            soundSenseInvitationSheet.dismiss();
        }
    }

    /**
     * Return the HearingAidProgram for the supplied programId.
     * @param programId program id to get the related HearingAidProgram for
     */
    private HearingAidProgram getProgramById(int programId) {
        if (programs != null) {
            for (HearingAidProgram program : programs) {
                if (program.getProgramKey() == programId) {
                    return program;
                }
            }
        }
        return null;
    }

    /**
     * Rebuilds the carousel list around the given program and scrolls to it. While sound sense is
     * active it scrolls smoothly at once and always syncs the program to the device. Otherwise the
     * scroll is posted to the carousel's queue, so it runs after the data change is handled. The
     * sync then happens only on the first call, which flips initialized.
     */
    private void initializePrograms(HearingAidProgram addedProgram) {
        if (addedProgram == null) {
            return;
        }
        programs = new ArrayList<>(ProgramSelectorAdapter.buildProgramList(
                homeViewModel.getDevices().get(), addedProgram));
        LogDispatcher.debug(TAG, "setProgramsAndInitialize(" + addedProgram.getProgramKey() + ")");
        // The index is taken from the rebuilt list, so it matches the positions the carousel is
        // about to show.
        final int index = indexOfProgram(programs, addedProgram);
        programSelector.updatePrograms(programs, addedProgram);
        programSelector.getAdapter().notifyDataSetChanged();
        if (homeViewModel.isSoundSenseActive()) {
            programSelector.smoothScrollToPosition(index);
            syncProgram(addedProgram, true);
        } else {
            if (selectionFromUser) {
                // Smooth-Scroll to its new position
                programSelector.post(new Runnable() {
                    public void run() {
                        programSelector.smoothScrollToPosition(index);
                    }
                });
            } else {
                // Scroll instantly to its new position
                programSelector.post(new Runnable() {
                    public void run() {
                        programSelector.scrollToPosition(index);
                    }
                });
            }
            if (!initialized) {
                syncProgram(addedProgram, true);
                initialized = true;
            }
        }

        // The toggle shows only for a TV program while connected.
        setToggleVisible(addedProgram.isSpecialMicOn() && homeViewModel.isConnected());
    }

    /**
     * Return the index of searched program
     * @param programs List of programs to process
     * @param addedProgram Program to search for
     * @return Last index of a program with that id, or 0
     */
    private int indexOfProgram(List<HearingAidProgram> programs, HearingAidProgram addedProgram) {
        int result = 0;
        for (int i = 0; i < programs.size(); i++) {
            if (programs.get(i).getProgramKey() == addedProgram.getProgramKey()) {
                result = i;
            }
        }
        return result;
    }

    /**
     * Applies the program to the model and the directional focus selection
     */
    private synchronized void syncProgram(HearingAidProgram newProgram, boolean deviceSync) {
        updateState(newProgram, deviceSync);
        directionalFragment.setSelectedFocus(newProgram.getProgramKey());
    }

    /**
     * Only ever clears the warning, and only when every connected side is FULL. For example, in
     * TwoOfTwo with left FULL and right LOW, the warning stays as it was.
     */
    private void updateBatteryWarning() {
        BatteryStatus
                rightBatteryStatus = BatteryStatus.getBatteryStatus(rightBatteryLevel.get());
        BatteryStatus
                leftBatteryStatus = BatteryStatus.getBatteryStatus(leftBatteryLevel.get());
        ConnectionState2 connection = connectionState.get();
        if ((connection == ConnectionState2.TwoOfTwo &&
                leftBatteryStatus == BatteryStatus.FULL &&
                rightBatteryStatus == BatteryStatus.FULL) ||
                (connection == ConnectionState2.RightOfOne &&
                        rightBatteryStatus == BatteryStatus.FULL) ||
                (connection == ConnectionState2.LeftOfOne &&
                        leftBatteryStatus == BatteryStatus.FULL)) {
            showBatteryWarning.set(false);
            showBatteryWarning.notifyChange();
        }
    }

    /**
     * Redraws the battery icon, blinking when the warning flag is true and steady otherwise.
     */
    private class WarningCallback extends ObservableFieldCallback {

        @Override
        public void onFieldChanged(ObservableField field) {
            updateBatteryStatus(showBatteryWarning.get());
        }
    }

    /**
     * Refreshes the TV panel's mute state whenever the loading flag changes.
     */
    private class TvDetailsCallback extends ObservableFieldCallback<Boolean> {

        @Override
        public void onFieldChanged(ObservableField<Boolean> observable) {
            tvDetailsFragment.updateTvMuted(homeViewModel.isConnectedForSide());
        }
    }

    /**
     * Refreshes the TV panel's mute state whenever the drawer-open flag changes.
     */
    private class TvDetailsRefreshCallback extends ObservableFieldCallback<Boolean> {

        @Override
        public void onFieldChanged(ObservableField<Boolean> observable) {
            tvDetailsFragment.updateTvMuted(homeViewModel.isConnectedForSide());
        }
    }

    /**
     * Copies the footer flag into rightEnabled so the meter and mute code read it locally.
     */
    private class RightEnabledCallback extends ObservableFieldCallback<Boolean> {

        @Override
        public void onFieldChanged(ObservableField<Boolean> observable) {
            rightEnabled.set(observable.get());
        }
    }

    /**
     * Copies the header flag into leftEnabled so the meter and mute code read it locally.
     */
    private class LeftEnabledCallback extends ObservableFieldCallback<Boolean> {

        @Override
        public void onFieldChanged(ObservableField<Boolean> observable) {
            leftEnabled.set(observable.get());
        }
    }

    /**
     * Ignores TV volume changes until a program is selected, because updateTvProgramVolume reads
     * the step count from it.
     */
    private class TvVolumeCallback extends ObservableFieldCallback<HomeActivity.VolumeState> {

        @Override
        public void onFieldChanged(ObservableField<HomeActivity.VolumeState> observable) {
            if (homeViewModel.getSelectedDevice().get() == null) {
                return;
            }
            tvVolumeState = observable.get();
            LogDispatcher.debug(TAG, "mTvVolumeStateChanged.onChanged() | " + String.valueOf(tvVolumeState));
            updateTvProgramVolume(tvVolumeState);
        }
    }

    /**
     * The error-visible flag carries the mute state, so a change redraws both the icon and the
     * meters.
     */
    private class ReloadCallback extends ObservableFieldCallback {

        @Override
        public void onFieldChanged(ObservableField observable) {
            refreshMuteIcon(true);
        }
    }

    /**
     * A new device list rebuilds the carousel around the selected program. With location granted
     * it schedules the TS3 help with the longer delay. Unless the update dialog is already added,
     * it also checks for a TV box update and refreshes the stream id.
     */
    private class ProgramsCallback extends ObservableFieldCallback {

        @Override
        public void onFieldChanged(ObservableField field) {
            HearingAidProgram program = homeViewModel.getSelectedDevice().get();
            initializePrograms(program);
            if (deviceCapabilities.isLocationGranted()) {
                scheduleTs3Help(true);
                if (updateDialog == null || !updateDialog.isAdded()) {
                    checkTs3Update();
                    refreshStreamingId();
                }
            }
        }
    }

    private class RightBatteryCallback extends ObservableFieldCallback<Integer> {

        @Override
        public void onFieldChanged(ObservableField<Integer> observable) {
            // The old status is read before the level is overwritten, so a transition can be
            // detected.
            BatteryStatus old =
                    BatteryStatus.getBatteryStatus(rightBatteryLevel.get());
            rightBatteryLevel.set(observable.get());
            BatteryStatus
                    current = BatteryStatus.getBatteryStatus(rightBatteryLevel.get());
            // The panel keeps its right level unchanged while only the left aid of two is
            // connected.
            if (connectionState.get() != ConnectionState2.LeftOfTwo) {
                batteryStatusFragment.setRightBatteryLevel(current);
            }

            if (current == BatteryStatus.CRITICAL ||
                    current == BatteryStatus.LOW ||
                    current == BatteryStatus.UNKNOWN) {
                // Analytics fire only when the status newly becomes LOW or CRITICAL; UNKNOWN turns
                // on the warning without an event. Any other status can only clear the warning,
                // through updateBatteryWarning.
                if (current != BatteryStatus.UNKNOWN && old != current) {
                    AnalyticsEvent.batteryStatusLowOrCritical().send();
                }
                showBatteryWarning.set(true);
                showBatteryWarning.notifyChange();
            } else {
                updateBatteryWarning();
            }
        }
    }

    private class LeftBatteryCallback extends ObservableFieldCallback<Integer> {

        @Override
        public void onFieldChanged(ObservableField<Integer> observable) {
            // The old status is read before the level is overwritten, so a transition can be
            // detected.
            BatteryStatus old =
                    BatteryStatus.getBatteryStatus(leftBatteryLevel.get());
            leftBatteryLevel.set(observable.get());
            BatteryStatus
                    current = BatteryStatus.getBatteryStatus(leftBatteryLevel.get());
            // The panel keeps its left level unchanged while only the right aid of two is
            // connected.
            if (connectionState.get() != ConnectionState2.RightOfTwo) {
                batteryStatusFragment.setLeftBatteryLevel(current);
            }

            if (current == BatteryStatus.CRITICAL ||
                    current == BatteryStatus.LOW ||
                    current == BatteryStatus.UNKNOWN) {
                // Analytics fire only when the status newly becomes LOW or CRITICAL; UNKNOWN turns
                // on the warning without an event.
                if (current != BatteryStatus.UNKNOWN && old != current) {
                    AnalyticsEvent.batteryStatusLowOrCritical().send();
                }

                showBatteryWarning.set(true);
                showBatteryWarning.notifyChange();

            } else {
                updateBatteryWarning();
            }
        }
    }

    /**
     * Disconnected is ignored entirely, so the local state keeps its last connected value. Any
     * other state updates the mirror and the battery panel, and redraws the meters only when the
     * state changed. One aid of two turns the warning on; other states may clear it. It then
     * refreshes the slider, the carousel's provider and, if shown, the focus dialog.
     */
    private class ConnectionStateCallback extends ObservableFieldCallback<ConnectionState2> {
        @Override
        public void onFieldChanged(ObservableField<ConnectionState2> observable) {
            ConnectionState2 state = observable.get();
            if (state.equals(ConnectionState2.Disconnected)) {
                return;
            }
            ConnectionState2 previous = connectionState.get();
            connectionState.set(state);
            batteryStatusFragment.setConnectionState(state);

            if (previous != state) {
                onTap();
            }

            if (state == ConnectionState2.LeftOfTwo || state == ConnectionState2.RightOfTwo) {
                showBatteryWarning.set(true);
                showBatteryWarning.notifyChange();
            } else {
                updateBatteryWarning();
            }
            if (volumeControl != null) {
                updateVolumeBar();
            }
            if (programSelector != null) {
                programSelector.getAdapter().setProvider(state);
                programSelector.getAdapter().notifyDataSetChanged();
            }
            if (directionalFragment != null && directionalFragment.isVisible()) {
                directionalFragment.setConnectionStates(state);
            }
        }
    }

    /**
     * Replaces the local volume state and refreshes the slider and TV panel volume. The meters are
     * not redrawn here. Changes that arrive before a program is selected are ignored.
     */
    private class VolumeStateCallback extends ObservableFieldCallback<HomeActivity.VolumeState> {

        @Override
        public void onFieldChanged(ObservableField<HomeActivity.VolumeState> observable) {
            if (homeViewModel.getSelectedDevice().get() == null) {
                return;
            }
            volumeState = observable.get();
            if (volumeState != null) {
                LogDispatcher.debug(TAG, "mVolumeStateChanged | (" + volumeState.getLeftVolume()
                        + " , " + volumeState.getRightVolume() + ")");
            }
            updateVolumeBar();
        }
    }

    /**
     * Returns early for a null program or when the carousel's selected program already has the
     * same key. Otherwise it applies the program everywhere: it dismisses a mixer prompt that no
     * longer fits, rebuilds the carousel, syncs the program to the device and focus dialog, sets
     * the slider range and title, updates the toggle and TV mute, and closes the focus dialog.
     */
    private class SelectedProgramCallback extends ObservableFieldCallback<HearingAidProgram> {

        @Override
        public void onFieldChanged(ObservableField<HearingAidProgram> observable) {
            HearingAidProgram program = observable.get();
            if (program == null) {
                return;
            }

            if (programSelector.getAdapter().getSelectedProgram() != null &&
                    programSelector.getAdapter().getSelectedProgram().getProgramKey() == program.getProgramKey()) {
                return;
            }

            dismissSoundMixerPrompt(program);
            initializePrograms(program);
            updateVisibility(program);
            syncProgram(program, true);
            volumeControl.setMaxValue(program.getSoundInVolumeSteps() - 1);
            updateProgramTitle(program);
            setToggleVisible(program.isSpecialMicOn() && homeViewModel.isConnected());
            // The TV panel is first marked unmuted, then updateVolumeBar pushes the new program's
            // volume into it.
            tvDetailsFragment.updateTvMuted(false);
            updateVolumeBar();
            if (directionalFragment != null && directionalFragment.isVisible()) {
                directionalFragment.dismiss(true);
            }
        }
    }
}
