/*
 * Drives the sound-menu screen that sits over a HomeViewModel host. onShow wires click handlers on
 * the host's views and registers observable callbacks on the host's fields, and onHide removes the
 * same callbacks. updateSaveButtonState decides whether the save and reset controls show, by
 * comparing each connected side's stored SideSettings with the host's live fields through
 * shouldShowReset and isVisibleBySide. Child screens for interactive personalization, name change,
 * camera and gallery are started with request codes 1 to 5, and handleActivityResult routes each
 * code back to the host. The resetPending, resetScheduled and hideRunnable fields together make a
 * reset animate both buttons out before later updates may show them again.
 */
package com.dornevia.falcon.home.soundmenu;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.annotation.VisibleForTesting;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.databinding.Observable;
import androidx.databinding.ObservableField;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.transition.TransitionInflater;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.maps.model.LatLng;
import com.dornevia.android.gptoolbox.IpSavedState;
import com.dornevia.android.util.log.LogDispatcher;
import com.dornevia.dua.R;
import com.dornevia.falcon.BaseFragment;
import com.dornevia.falcon.BaseHearingAidActivity;
import com.dornevia.falcon.BaseViewModel;
import com.dornevia.falcon.ScreenView;
import com.dornevia.falcon.DorneviaApp;
import com.dornevia.falcon.analytics.AnalyticsEvent;
import com.dornevia.falcon.controls.dialogs.CloudProgressDialog;
import com.dornevia.falcon.controls.dialogs.DialogHolderFragment;
import com.dornevia.falcon.controls.soundmenu.save.SaveListener;
import com.dornevia.falcon.controls.soundmenu.save.SaveViewNavigator;
import com.dornevia.falcon.controls.soundmixer.SoundMixerState;
import com.dornevia.falcon.drawables.DirectionalFocus;
import com.dornevia.falcon.drawables.FadeAnimations;
import com.dornevia.falcon.drawables.PhotoSaveTask;
import com.dornevia.falcon.feature.Navigator;
import com.dornevia.falcon.feature.Screen;
import com.dornevia.falcon.home.HomeViewModel;
import com.dornevia.falcon.home.SoundMixerListener;
import com.dornevia.falcon.interactivepersonalization.IpEngineSupport;
import com.dornevia.falcon.interactivepersonalization.ipparent.IpStorage;
import com.dornevia.falcon.location.GeofenceListener;
import com.dornevia.falcon.location.GeofenceManager;
import com.dornevia.falcon.model.ProfileValues;
import com.dornevia.falcon.model.BinauralProgram.SideSettings;
import com.dornevia.falcon.storage.DeviceCapabilities;
import com.dornevia.falcon.program.ProgramInfo;
import com.dornevia.falcon.service.hearigaids.DeviceManager;
import com.dornevia.falcon.service.hearigaids.HearingAidProgram;
import com.dornevia.falcon.service.hearigaids.messages.PromptMessage;
import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState2;
import com.dornevia.falcon.service.hearigaids.config.side.Side;
import com.dornevia.falcon.service.hearigaids.model.DeviceProgram;
import com.dornevia.falcon.service.hearigaids.pairing.DeviceMerger;
import com.dornevia.falcon.service.storage.model.IpTag;
import com.dornevia.falcon.service.storage.model.ProgramPreferences;
import com.dornevia.falcon.util.ObservableFieldCallback;
import com.dornevia.falcon.util.PermissionHelper;
import com.dornevia.widexui.help.HelpItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * View model that addTo places into a BaseFragment; it also receives sound-menu, sound-mixer and
 * geofence callbacks, and the three geofence callbacks have empty bodies.
 */
public class SoundMenuFragment2 extends BaseViewModel implements SoundMenuListener, SoundMixerListener,
        GeofenceListener {

    /**
     * Log tag used by every LogDispatcher.debug call in this class.
     */
    private final static String TAG = "c";

    /**
     * Rebuilt on each onShow from the selected program and device list, with this object as its
     * listener.
     */
    private GeofenceManager locationTracker;

    private static final ProfileValues BLACK_TINT = ProfileValues.wrap(new int[]{0, 0, 0});

    /**
     * Shared by both scale-out animations that updateSaveButtonState starts when a reset is
     * pending.
     */
    private static final Interpolator FAST_OUT_INTERPOLATOR = new FastOutLinearInInterpolator();

    /**
     * Created in onShow; the IP button click stores its open time here before the personalization
     * screen starts.
     */
    private IpStorage ipPersonalizer;

    /**
     * The same object as the origin passed to the constructor, cast once so every later host call
     * can use the HomeViewModel methods.
     */
    private final HomeViewModel host;

    private Button saveButton;

    private ImageView resetView;

    /**
     * One instance serves both as the save listener and as the close listener of the save view,
     * and the IP result and save button also call it directly.
     */
    private final SaveButtonListener saveListener = new SaveButtonListener();

    private final SaveStateListener saveStateListener = new SaveStateListener();

    private final IpStateListener ipStateListener = new IpStateListener();

    private final ObservableFieldCallback<HearingAidProgram> programListener = new ProgramChangeListener();

    private final ProgramSettingsListener programSettingsListener = new ProgramSettingsListener();

    /**
     * Set by resetSoundSettings and consumed exactly once by the compareAndSet in
     * updateSaveButtonState, which turns it into the scale-out animation.
     */
    private final AtomicBoolean resetPending = new AtomicBoolean();

    private View ipView;

    private View soundMixerView;

    private View soundLevelView;

    private View equalizerView;

    private ImageView selectedProgramImage;

    private TextView selectedProgramText;

    /**
     * Kept so dismissDialogs can close an open program menu when the selected program changes.
     */
    private PopupMenu programMenu;

    /**
     * Kept for the same reason as programMenu: dismissDialogs closes it on program change.
     */
    private AlertDialog photoDialog;

    /**
     * Baseline program for ProgramChangeListener; it is compared by program key, so a change of
     * settings inside the same program does not reset it.
     */
    private HearingAidProgram currentProgram = null;

    /**
     * Read from the launching intent in onShow; when true, an IP button click also sends the
     * invitation "try it" analytics event.
     */
    private boolean showIpDialog;

    /**
     * True while the reset scale-out animation runs; every updateSaveButtonState call returns
     * early until hideRunnable clears it.
     */
    private boolean resetScheduled = false;

    /**
     * Set from the personalization result and cleared by any SaveStateListener callback;
     * isVisibleBySide uses it only when a side has no stored saved state.
     */
    private boolean ipStateChanged = false;

    /**
     * Kept so onHide can cancel a toast that is still on screen.
     */
    private Toast ipAppliedToast;

    private View settingsView;

    /**
     * End action of the save button's scale-out animation: it clears resetScheduled first, so
     * later updates are no longer blocked, and then hides both controls.
     */
    private final Runnable hideRunnable = new Runnable() {

        @Override
        public void run() {
            resetScheduled = false;
            hideSaveAndReset();
        }
    };

    /**
     * Constructor
     *
     * @param origin View
     * @param layoutId Resource id
     * @param fragment Base fragment
     */
    public SoundMenuFragment2(ScreenView origin, int layoutId, BaseFragment fragment) {
        // The layout and fragment go to BaseViewModel; origin must also implement HomeViewModel,
        // or the cast below throws ClassCastException.
        super(origin, layoutId, fragment);
        host = (HomeViewModel) origin;
    }

    /**
     * Add viewmodel to given fragment
     *
     * @param origin View
     * @param layoutId Resource id
     * @param fragment Base fragment
     */
    public static void addTo(ScreenView origin, int layoutId, BaseFragment fragment) {
        // The view model is attached to the fragment before the fragment is added, and both
        // transitions are set before the transaction commits.
        final SoundMenuFragment2 vm = new SoundMenuFragment2(origin, layoutId, fragment);
        fragment.setViewModel(vm);
        fragment.setEnterTransition(TransitionInflater
                .from(origin.getBaseContext())
                .inflateTransition(R.transition.soundmenu_enter_transition));
        fragment.setExitTransition(TransitionInflater
                .from(origin.getBaseContext())
                .inflateTransition(R.transition.soundmenu_exit_transition));
        // With overlap disabled, the enter transition waits until the outgoing exit transitions
        // finish.
        fragment.setAllowEnterTransitionOverlap(false);
        FragmentManager manager = origin.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Lets the fragment manager reorder and merge the operations of this transaction.
        transaction.setReorderingAllowed(true);
        transaction.add(R.id.placeholder, fragment, "vm_fragment");
        transaction.commit();
        // Runs the add at once, so the fragment can be found under the "vm_fragment" tag, which
        // the camera, gallery and permission paths rely on, as soon as addTo returns.
        manager.executePendingTransactions();
    }

    @Override
    public void onShow() {
        ipPersonalizer = new IpStorage(host.getBaseContext());
        // May start the sound mixer screen right away when the launching intent asks for it.
        checkSoundMixerNavigation();
        host.setSelectedItem(1);
        locationTracker = new GeofenceManager(DorneviaApp.getInstance().getApplicationContext(),
                host.getSelectedDevice().get(), host.getDevices().get());
        locationTracker.setListener(this);

        Navigator navigator = (Navigator) DorneviaApp.getInstance().getSystemService(Navigator.TAG);
        // These three registrations, plus the six at the end of this method, are matched one for
        // one by the removals in onHide.
        host.getSelectedDevice().addOnPropertyChangedCallback(programListener);
        host.getStatus().addOnPropertyChangedCallback(programSettingsListener);
        host.getVisibleState().addOnPropertyChangedCallback(ipStateListener);
        host.handleEvent(this);

        saveButton = host.findViewById(R.id.save_button);
        resetView = host.findViewById(R.id.img_reset);
        // Hides the leave-save tip first. A custom program opens the save view, anchored at this
        // button, and the button hides while that view shows. Any other program goes straight to
        // the save-as flow, which opens the name screen with request code 5.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showLeaveSaveTip(false);
                final HearingAidProgram program = host.getSelectedDevice().get();
                if (program.isCustomProgram()) {
                    SaveViewNavigator.show(host.getSupportFragmentManager(),
                            R.id.dornevia_save_view_container, saveButton,
                            saveListener, saveListener);
                    saveButton.setVisibility(View.GONE);
                } else {
                    saveListener.onSave("save_as_option");
                }
            }
        });

        // The overlay fragment shows help and discovery items. Showing help forces the save and
        // reset controls visible, so hiding the overlay recomputes their real state.
        dialogFragment = (DialogHolderFragment) host.getSupportFragmentManager().findFragmentById(R.id.frag_overlay);
        dialogFragment.setOnHideListener(new DialogHolderFragment.OnHideListener() {
            @Override
            public void onHidden() {
                SoundMenuFragment2.this.updateSaveButtonState();
            }
        });
        // Closes an overlay left open from an earlier visit, so the menu starts without help items
        // showing.
        if (dialogFragment.isVisible()) {
            dialogFragment.hide();
        }
        // Both the close icon and a tap on the background behave like the back key.
        final View.OnClickListener closeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.onBackPressed();
            }
        };
        host.findViewById(R.id.img_close).setOnClickListener(closeListener);
        host.findViewById(R.id.sound_menu_background).setOnClickListener(closeListener);
        resetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showResetDialog();
            }
        });

        settingsView = host.findViewById(R.id.img_settings);
        settingsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgramMenu(v);
            }
        });

        selectedProgramImage = host.findViewById(R.id.img_selectedProgram);
        selectedProgramText = host.findViewById(R.id.txt_selectedProgram);

        host.findViewById(R.id.img_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelp();
            }
        });

        equalizerView = host.findViewById(R.id.btn_equalizer);
        equalizerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigator.navigateTo(getFragment().requireActivity(), Screen.EQUALIZER);
            }
        });

        soundLevelView = host.findViewById(R.id.btn_sound_level);
        soundLevelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigator.navigateTo(getFragment().requireActivity(), Screen.RIGHT_LEFT_SOUND_LEVEL);
            }
        });

        ipView = host.findViewById(R.id.btn_ip);
        // Records when the IP screen was opened. The bundle first takes the saved state and tag
        // from the stored program preferences; if the host holds an in-memory saved state, it
        // overwrites both under the same keys. The result returns with request code 3.
        ipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showIpDialog) {
                    AnalyticsEvent.soundSenseInvitationTryIt().send();
                }

                final long lastOpenedTime = Calendar.getInstance().getTimeInMillis();
                ipPersonalizer.setLastOpenedTime(lastOpenedTime);
                final Bundle bundle = new Bundle();
                HearingAidProgram masterProgram = host.getSelectedDevice().get();
                ProgramPreferences programPreferences = getProgramSettings();
                IpSavedState ipSavedState = programPreferences.getIpSavedState();
                // Stored preferences are only a fallback; a newer host state, checked next,
                // replaces them.
                if (ipSavedState != null) {
                    bundle.putParcelable("com.dornevia.dua.IP_SAVED_STATE", ipSavedState);
                    bundle.putParcelable("com.dornevia.dua.IP_TAG", programPreferences.getIpTag());
                }
                if (host.getSavedState() != null) {
                    bundle.putParcelable("com.dornevia.dua.IP_SAVED_STATE", host.getSavedState());
                    bundle.putParcelable("com.dornevia.dua.IP_TAG", host.getStorageProfile());
                }
                navigator.startScreenForResult(getFragment(), Screen.INTERACTIVE_PERSONALIZATION,
                        3, bundle);
            }
        });

        soundMixerView = host.findViewById(R.id.btn_sound_mixer);
        soundMixerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigator.navigateTo(getFragment().requireActivity(), Screen.SOUND_MIXER);
            }
        });

        // Visibility and save state are computed once before the program change is broadcast
        // below.
        updateSoundMixerVisibility();
        updateSaveButtonState();

        // Fires programListener, registered above, at once, so the icon, label and menus fill in
        // without waiting for a real change. On the first onShow, currentProgram is still null
        // during that callback, so it never hides the buttons.
        host.getSelectedDevice().notifyChange();

        // A change to any of these six host fields clears ipStateChanged and recomputes save and
        // reset.
        host.getHeaderVisible().addOnPropertyChangedCallback(saveStateListener);
        host.getFooterVisible().addOnPropertyChangedCallback(saveStateListener);
        host.getFlowState().addOnPropertyChangedCallback(saveStateListener);
        host.getSelectedIndex().addOnPropertyChangedCallback(saveStateListener);
        host.getPrimaryMenu().addOnPropertyChangedCallback(saveStateListener);
        host.getSecondaryMenu().addOnPropertyChangedCallback(saveStateListener);

        // Sets the baseline that ProgramChangeListener compares program keys against.
        currentProgram = host.getSelectedDevice().get();

        // The extra is set back to false right away, so a later onShow with the same intent does
        // not show the discovery tip again.
        showIpDialog = host.getIntent().getBooleanExtra("SoundMenuFragment_EXTRA_SHOW_IP_DIALOG", false);
        if (showIpDialog) {
            clearIpDialogExtra();
            showIpFeatureDiscovery();
        }
    }

    /**
     * Hides both controls at once, without animation.
     */
    private void hideSaveAndReset() {
        saveButton.setVisibility(View.GONE);
        resetView.setVisibility(View.GONE);
    }

    @VisibleForTesting
    public void checkSoundMixerNavigation() {
        if (host.getIntent().hasExtra("EXTRA_NAVIGATE_TO_SOUND_MIXER")) {
            if (!new SoundMixerState(host.getBaseContext()).isSoundMixerOpened()) {
                Navigator navigator = (Navigator) DorneviaApp.getInstance()
                        .getSystemService(Navigator.TAG);
                navigator.navigateTo(getFragment().getActivity(), Screen.SOUND_MIXER);
            }
        }
    }

    /**
     * The pending flag is set before the null check, so it stays set even when no program is
     * selected. Otherwise the host's IP saved state is dropped, program data is refreshed, and
     * updateSaveButtonState consumes the flag to animate both buttons out.
     */
    private void resetSoundSettings() {
        resetPending.set(true);
        HearingAidProgram program = host.getSelectedDevice().get();
        if (program == null) {
            LogDispatcher.debug(TAG, "performSoundSettingsReset() | ProgramInfo is null");
            return;
        }
        host.restoreState(null);
        DorneviaApp.getInstance().getHearingAidService().getHaDeviceService().refreshProgramData();
        updateSaveButtonState();
    }

    /**
     * The program is captured when the dialog opens. Analytics receives false on confirm and true
     * on the negative button or on cancel by back or outside tap.
     */
    private void showResetDialog() {
        final HearingAidProgram program = host.getSelectedDevice().get();
        new AlertDialog.Builder(((Activity) host), R.style.AppTheme_FirmwareUpdater_Dialog)
                .setMessage(R.string.reset_text)
                .setPositiveButton(R.string.reset_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AnalyticsEvent.resetSettings(false, program).send();
                        resetSoundSettings();
                    }
                })
                .setNegativeButton(R.string.reset_button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AnalyticsEvent.resetSettings(true, program).send();
                        dialog.dismiss();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                AnalyticsEvent.resetSettings(true, program).send();
            }
        })
                .show();
    }

    /**
     * With no selected program it returns early, so sound level and IP button visibility are also
     * left unchanged.
     */
    private void updateSoundMixerVisibility() {
        final HearingAidProgram program = host.getSelectedDevice().get();
        if (program == null) {
            return;
        }
        soundMixerView.setVisibility(loadBackground(program));
        updateSoundLevelVisibility(host.getStatus().get(), program);
        updateIpButtonVisibility();
    }

    /**
     * Returns a visibility for the sound mixer button. A muted program shows it, but the
     * special-mic check runs last and overrides that, so a muted, special-mic program on a
     * disconnected host gives GONE.
     */
    private int loadBackground(HearingAidProgram program) {
        int visibility = View.GONE;
        if (program.isMuted()) {
            visibility = View.VISIBLE;
        }
        if (program.isSpecialMicOn()) {
            visibility = (host.isConnected()) ? View.VISIBLE : View.GONE;
        }
        return visibility;
    }

    /**
     * Hidden when only one of one side is connected or when the program is available; the view is
     * touched only if its visibility would actually change.
     */
    private void updateSoundLevelVisibility(ConnectionState2 connectionState, HearingAidProgram program) {
        if (soundLevelView != null) {
            int visibility;
            if ((connectionState == ConnectionState2.LeftOfOne)
                    || (connectionState == ConnectionState2.RightOfOne)
                    || ((program != null) && program.isAvailable())) {
                visibility = View.GONE;
            } else {
                visibility = View.VISIBLE;
            }
            if (visibility != soundLevelView.getVisibility()) {
                soundLevelView.setVisibility(visibility);
            }
        }
    }

    /**
     * Shown only when all three checks pass: the ear is valid for the device title, the native
     * engine is supported, and the program is not available.
     */
    private void updateIpButtonVisibility() {
        if (ipView != null) {
            final HearingAidProgram programInfo = host.getSelectedDevice().get();
            if (programInfo == null) {
                return;
            }

            boolean isValidEar = DeviceMerger.isValidEar(programInfo, host.getDeviceTitle());
            boolean isIpEngineSupported = IpEngineSupport.isNativeEngineSupported();

            final int visibility = isValidEar && isIpEngineSupported && !programInfo.isAvailable()
                    ? View.VISIBLE : View.GONE;
            ipView.setVisibility(visibility);
        }
    }

    /**
     * The extra is overwritten with false rather than removed; onShow reads it with false as the
     * default, so both give the same result.
     */
    private void clearIpDialogExtra() {
        Intent intent = host.getIntent();
        intent.putExtra("SoundMenuFragment_EXTRA_SHOW_IP_DIALOG", false);
        ((Activity) host).setIntent(intent);
    }

    @Override
    public void onHide() {
        if (ipAppliedToast != null) {
            ipAppliedToast.cancel();
        }
        host.getSelectedDevice().removeOnPropertyChangedCallback(programListener);
        host.getStatus().removeOnPropertyChangedCallback(programSettingsListener);
        host.getVisibleState().removeOnPropertyChangedCallback(ipStateListener);
        host.getHeaderVisible().removeOnPropertyChangedCallback(saveStateListener);
        host.getFooterVisible().removeOnPropertyChangedCallback(saveStateListener);
        host.getFlowState().removeOnPropertyChangedCallback(saveStateListener);
        host.getSelectedIndex().removeOnPropertyChangedCallback(saveStateListener);
        host.getPrimaryMenu().removeOnPropertyChangedCallback(saveStateListener);
        host.getSecondaryMenu().removeOnPropertyChangedCallback(saveStateListener);
    }

    /**
     * Get first visible button
     *
     * @return View
     */
    private View firstVisibleView() {
        // Checks the IP, sound mixer and equalizer buttons in that order and returns the first
        // visible one; the sound level view is returned even when hidden, so help items always get
        // an anchor.
        View view = ipView;
        if (view.getVisibility() == View.VISIBLE) {
            return view;
        }
        view = soundMixerView;
        if (view.getVisibility() == View.VISIBLE) {
            return view;
        }
        view = equalizerView;
        if (view.getVisibility() == View.VISIBLE) {
            return view;
        }
        return soundLevelView;
    }

    /**
     * For LeftOfTwo and RightOfTwo it only refreshes the host. Otherwise it opens the name screen
     * with the stored name and icon; isEditName picks request code 4, which creates an entry, or
     * 5, which updates the device icon. In edit mode an empty stored name falls back to the
     * current program's localized label.
     */
    private void setVisible(boolean isEditName) {
        ConnectionState2 state = host.getStatus().get();
        switch (state) {
            case LeftOfTwo:
            case RightOfTwo:
                host.refresh();
                break;
            default:
                ProgramPreferences programSettings = getProgramSettings();
                Bundle extras = new Bundle();
                String name = programSettings.getName();
                if (TextUtils.isEmpty(name) && isEditName) {
                    final HearingAidProgram current = DorneviaApp.getInstance().getHearingAidService()
                            .getHaDeviceService().getCurrentVolume();
                    ProgramInfo programInfo = ProgramInfo.fromData(current);
                    name = programInfo.getLocalizedLabel();
                }
                LogDispatcher.debug(TAG, "startChangeNameActivity() | name: " + name);
                if (!TextUtils.isEmpty(name)) {
                    extras.putString("program_name", name);
                }
                if (programSettings.hasIconResource()) {
                    extras.putInt("program_icon", programSettings.getIconResource());
                }
                // Example: the save-as path passes false, so code 5 comes back to
                // handleProgramNameResult with createEntry false.
                int requestCode = isEditName ? 4 : 5;
                Navigator navigator = (Navigator) DorneviaApp.getInstance().getSystemService(Navigator.TAG);
                navigator.startScreenForResult(getFragment(), Screen.CHANGE_NAME, requestCode, extras);
                break;
        }
    }

    /**
     * Uses the device manager's current program, which is not read from the host's selected field.
     */
    private ProgramPreferences getProgramSettings() {
        DorneviaApp application = DorneviaApp.getInstance();
        HearingAidProgram current = application.getHearingAidService().getHaDeviceService().getCurrentVolume();
        return application.getStorage().getProgramPreferences(current);
    }

    /**
     * The menu resource depends on the program kind, checked in order: custom, focus, special mic,
     * then normal. The location item is found by position, index 3 in the personal menu and index
     * 1 in the normal menu, so reordering those resources moves the retitled item.
     */
    private void showProgramMenu(View view) {
        ContextThemeWrapper wrapper = new ContextThemeWrapper(host.getBaseContext(), R.style.PopupMenuStyle);
        programMenu = new PopupMenu(wrapper, view);

        final HearingAidProgram program = host.getSelectedDevice().get();
        if (program.isCustomProgram()) {
            ProgramPreferences settings = DorneviaApp.getInstance().getStorage().getProgramPreferences(program);
            programMenu.getMenuInflater().inflate(R.menu.personal_program_settings_menu, programMenu.getMenu());
            // The delete entry gets the warning text colour.
            int color = ContextCompat.getColor(host.getBaseContext(), R.color.menu_item_text_color_warning);
            tintMenuItem(programMenu.getMenu(), R.id.action_delete_program, color);
            if (settings.hasLatLng()) {
                final MenuItem location = programMenu.getMenu().getItem(3);
                if (location != null) {
                    location.setTitle(R.string.edit_view_location);
                }
            }
        } else if (program.isFocusProgram()) {
            programMenu.getMenuInflater().inflate(R.menu.directional_focus_program_settings_menu, programMenu.getMenu());
        } else if (program.isSpecialMicOn()) {
            programMenu.getMenuInflater().inflate(R.menu.ts3_program_settings_menu, programMenu.getMenu());
            int color = ContextCompat.getColor(host.getBaseContext(), R.color.menu_item_text_color_warning);
            tintMenuItem(programMenu.getMenu(), R.id.action_delete_tv_program, color);
        } else {
            programMenu.getMenuInflater().inflate(R.menu.normal_program_settings_menu, programMenu.getMenu());
            ProgramPreferences programPreferences = DorneviaApp.getInstance().getStorage().getProgramPreferences(program);
            if (programPreferences.hasLatLng()) {
                final MenuItem location = programMenu.getMenu().getItem(1);
                if (location != null) {
                    location.setTitle(R.string.edit_view_location);
                }
            }
        }
        Navigator navigator = (Navigator) DorneviaApp.getInstance().getSystemService(Navigator.TAG);
        // The selected program is read again on each click, not taken from when the menu was
        // built.
        programMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                HearingAidProgram programInfo = host.getSelectedDevice().get();
                Bundle extras = new Bundle();
                extras.putParcelable("SoundMenuFragment_EXTRA_PROGRAM_KEY", programInfo);
                extras.putBoolean("SoundMenuFragment_EXTRA_DIRECTIONAL_FOCUS", programInfo.isFocusProgram());

                switch (item.getItemId()) {
                    case R.id.action_change_photo:
                        showPhotoChooser();
                        break;
                    case R.id.action_change_name:
                        setVisible(true);
                        break;
                    case R.id.action_delete_program:
                        host.showDeleteProgramDialog(programInfo.getProgramKey());
                        break;
                    case R.id.action_delete_tv_program:
                        host.showDeleteTvProgramDialog(programInfo.getProgramKey());
                        AnalyticsEvent.ts3Delete().send();
                        break;
                    case R.id.action_view_settings:
                        navigator.transitionTo((AppCompatActivity) host, Screen.VIEW_SETTINGS, extras);
                        break;
                    case R.id.action_manage_location:
                        navigator.transitionTo((AppCompatActivity) host, Screen.ADD_LOCATION, extras);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        programMenu.show();
    }

    /**
     * Does nothing while the overlay is already visible. Available programs take the first branch
     * even when the special mic is also on.
     */
    private void showHelp() {
        if (!dialogFragment.isVisible()) {
            final List<HelpItem> helpItems = new ArrayList<>();
            final HearingAidProgram program = host.getSelectedDevice().get();
            if (program.isAvailable()) {
                helpItems.addAll(buildDexHelpItems());
            } else if (program.isSpecialMicOn()) {
                helpItems.addAll(buildTs3HelpItems());
            } else {
                helpItems.addAll(buildNormalHelpItems());
            }
            dialogFragment.showHelpItems(helpItems);
            dialogFragment.show();
        }
    }

    /**
     * Build default items
     *
     * @return List
     */
    private List<HelpItem> buildNormalHelpItems() {
        // All three builders anchor the first item at firstVisibleView.
        final View ivEq = firstVisibleView();
        List<HelpItem> items = new ArrayList<>();

        HelpItem help = new HelpItem(R.string.general_sound_settings, R.string.sound_menu_help_settings, ivEq);
        items.add(help);
        help = new HelpItem(R.string.general_save, R.string.sound_menu_help_save, saveButton);
        items.add(help);
        help = resetHelpItem(R.string.sound_menu_reset_help);
        items.add(help);
        help = new HelpItem(R.string.general_edit, R.string.help_sound_menu_edit, settingsView, true);
        items.add(help);

        // Forces the save button visible with plain "Save" text so the help item can point at it;
        // the overlay's hide listener later restores the computed state.
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText(R.string.general_save);

        AnalyticsEvent.helpUsed(Screen.SOUND_MENU, "normal").send();
        return items;
    }

    /**
     * Build directional focus view
     *
     * @return List
     */
    private List<HelpItem> buildDexHelpItems() {
        final View ivEq = firstVisibleView();
        List<HelpItem> items = new ArrayList<>();

        HelpItem help = new HelpItem(R.string.general_equalizer, R.string.dex_sound_menu_help, ivEq);
        items.add(help);
        help = resetHelpItem(R.string.dex_sound_menu_help_reset);
        items.add(help);

        AnalyticsEvent.helpUsed(Screen.SOUND_MENU, "dex").send();
        return items;
    }

    /**
     * Build TS3 view
     *
     * @return List
     */
    private List<HelpItem> buildTs3HelpItems() {
        final View ivEq = firstVisibleView();
        List<HelpItem> items = new ArrayList<>();

        HelpItem help = new HelpItem(R.string.general_sound_settings,
                R.string.sound_menu_help_settings, ivEq);
        items.add(help);
        help = new HelpItem(R.string.programs_delete, R.string.faq_delete_personal_program_text,
                settingsView, true);
        items.add(help);

        AnalyticsEvent.helpUsed(Screen.SOUND_MENU, "ts3").send();
        return items;
    }

    /**
     * Makes the reset view visible as a side effect, so the help item has a visible target.
     */
    private HelpItem resetHelpItem(@StringRes int message) {
        resetView.setVisibility(View.VISIBLE);
        return new HelpItem(R.string.sound_menu_reset_help_title, message, resetView, true);
    }

    /**
     * Tint menu item
     *
     * @param menu Menu to use
     * @param id Item id
     * @param color Tint color
     */
    private void tintMenuItem(Menu menu, int id, int color) {
        // The span covers the whole title; an id that is not in the menu is silently skipped.
        MenuItem item = menu.findItem(id);
        if (item != null) {
            SpannableString title = new SpannableString(item.getTitle());
            title.setSpan(new ForegroundColorSpan(color), 0, title.length(), 0);
            item.setTitle(title);
        }
    }

    /**
     * Row order sets the click positions: with a camera, 0 is camera, 1 gallery and 2 reset;
     * without one, gallery and reset sit at 0 and 1. Icons are stored as resource id strings
     * because SimpleAdapter parses a string bound to an ImageView as a resource id.
     */
    private void showPhotoChooser() {
        final Context context = host.getBaseContext();
        final PackageManager pm = context.getPackageManager();

        final List<Map<String, String>> items = new ArrayList<>();
        final String[] keys = {"icon", "text1"};
        final int[] ids = {android.R.id.icon, android.R.id.text1};

        if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            Map<String, String> row1 = new HashMap<>();
            row1.put(keys[0], Integer.toString(R.drawable.ic_add_photo));
            row1.put(keys[1], host.getBaseContext().getResources()
                    .getString(R.string.edit_background_take_photo));
            items.add(row1);
        }

        //not every android device has camera, display gallery intent ability regardless
        Map<String, String> row2 = new HashMap<>();
        row2.put(keys[0], Integer.toString(R.drawable.ic_insert_photo));
        row2.put(keys[1], host.getBaseContext().getResources()
                .getString(R.string.edit_background_choose_photo));
        items.add(row2);

        Map<String, String> row3 = new HashMap<>();
        row3.put(keys[0], Integer.toString(R.drawable.ic_restore));
        row3.put(keys[1], host.getBaseContext().getResources()
                .getString(R.string.edit_background_reset_photo));
        items.add(row3);

        SimpleAdapter dialogAdapter = new SimpleAdapter(
                context, items, R.layout.dialog_edit_item_list_item, keys, ids);

        photoDialog = new AlertDialog.Builder((AppCompatActivity) host)
                .setTitle(R.string.edit_background_change_photo)
                .setAdapter(dialogAdapter, new ImageSourceListener()).show();
    }

    /**
     * Closes the host dialog and any menu or photo chooser still open, so none stays on screen for
     * a program that is no longer selected.
     */
    private void dismissDialogs() {
        host.dismissDialog();

        if (programMenu != null) {
            programMenu.dismiss();
        }

        if (photoDialog != null) {
            photoDialog.dismiss();
        }
    }

    /**
     * Applies the default program values.
     */
    private void createDefaultProgram() {
        // Copies the smart-speak values, key and icon from the template program into a fresh
        // program before applying it; requireNonNull throws if the template comes back null.
        final DeviceProgram basicProgramInfo = DeviceProgram.createProgram(12);
        HearingAidProgram programInfo = new HearingAidProgram();
        programInfo.setSmartSpeakA(Objects.requireNonNull(basicProgramInfo).getSmartSpeakA());
        programInfo.setSmartSpeakB(basicProgramInfo.getSmartSpeakB());
        programInfo.setProgramKey(basicProgramInfo.getProgramKey());
        programInfo.setIcon(basicProgramInfo.getIcon());
        refreshState(programInfo);
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        super.handleActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
            case 2:
                handlePictureResult(requestCode, resultCode, data);
                break;
            case 3:
                handleIpResult(requestCode, resultCode, data);
                break;
            case 5:
                handleProgramNameResult(resultCode, data, false);
                break;
            case 4:
                handleProgramNameResult(resultCode, data, true);
                break;
            default:
                break;
        }
    }

    /**
     * Only RESULT_OK is handled, and its extras must be present. An empty name becomes null, and a
     * missing icon reads as 0, the getInt default.
     */
    private void handleProgramNameResult(int resultCode, Intent data, boolean createEntry) {
        if (resultCode == Activity.RESULT_OK) {
            Bundle extras = Objects.requireNonNull(data.getExtras());
            String name = extras.getString("program_name");
            if (TextUtils.isEmpty(name)) {
                name = null;
            }
            @DrawableRes final int drawableRes = extras.getInt("program_icon");
            if (createEntry) {
                host.createEntry(name, drawableRes);
            } else {
                saveProgramWithName(name, drawableRes, false);
            }
        }
    }

    /**
     * Works on a copy of the current program. save true goes through updateProgram, and false
     * through setDeviceIcon.
     */
    private void saveProgramWithName(String newName, @DrawableRes int drawableRes, boolean save) {
        // The copy is set to the FAVORITE and NO_MESSAGE prompts before it reaches the host. The
        // "save_option" path passes true, and request code 5 passes false.
        final DeviceManager deviceManager = DorneviaApp.getInstance().getHearingAidService()
                .getHaDeviceService();
        HearingAidProgram program = deviceManager.getCurrentVolume();
        HearingAidProgram newProfile = new HearingAidProgram(program);
        newProfile.setSmartSpeakA(PromptMessage.FAVORITE);
        newProfile.setSmartSpeakB(PromptMessage.NO_MESSAGE);
        if (save) {
            host.updateProgram(newProfile, newName, drawableRes);
        } else {
            host.setDeviceIcon(newProfile, newName, drawableRes);
        }
    }

    private void handlePictureResult(int requestCode, int resultCode, Intent data) {
        final DeviceManager deviceManager = DorneviaApp.getInstance().getHearingAidService()
                .getHaDeviceService();
        // The key stored by ImageSourceListener before the launch is read back here. The image is
        // dropped unless that key's program equals the current one, and this check runs before the
        // result code is examined.
        final int selectedVolume = DorneviaApp.getInstance().getAppSettings()
                .consumeProgramKey();

        HearingAidProgram programInfo = deviceManager.getCurrentVolume();
        HearingAidProgram updatePic = deviceManager.getVolumeLevel(selectedVolume);
        if (programInfo == null || !programInfo.equals(updatePic)) {
            LogDispatcher.debug(TAG, "onActivityResult() | no program for the image");
            return; //do nothing if no identified program for the image
        }
        if (resultCode != Activity.RESULT_OK) {
            LogDispatcher.debug(TAG, "onActivityResult() | Image capture rejected");
            return; //rejected capture result
        }

        Uri uri = data == null ? null : data.getData();
        boolean isGallery = 2 == requestCode;

        // A camera capture returns no data URI, so the file at the activity's photo path is
        // exposed through a FileProvider whose authority is the package name.
        if (data == null || data.getData() == null) {
            //user capture camera photo, create uri
            final BaseHearingAidActivity activity = (BaseHearingAidActivity) host;
            String photoPath = activity.getPhotoPath();
            uri = FileProvider.getUriForFile(activity, activity.getPackageName(), new File(photoPath));
            isGallery = false;
        }

        if (uri == null) {
            LogDispatcher.debug(TAG, "onActivityResult() | No data returned, ignoring");
            return;//no data uri
        }
        PhotoSaveTask task;
        // Available programs never get a picture update, even after a successful capture.
        if (updatePic.isAvailable()) {
            LogDispatcher.debug(TAG, "updateProgramPicture NOT ALLOWED for dex program.");
            return; //Disable update Icon for dex
        }
        LogDispatcher.debug(TAG, "onActivityResult()" +
                " |  requestCode: " + requestCode + " | data: " + uri.toString());
        // The progress dialog is shown before the save task runs; this object is passed to the
        // task as its listener.
        final CloudProgressDialog dialog = CloudProgressDialog.newInstance(host);
        task = new PhotoSaveTask(host, updatePic, uri, this, dialog, isGallery ? "gallery" : "camera");
        host.showDialog(dialog);
        task.execute();
    }

    /**
     * Handle user IP info.
     *
     * @param requestCode Request code
     * @param resultCode Result code
     * @param data Result data
     */
    private void handleIpResult(int requestCode, int resultCode, final Intent data) {
        // checkIpChanged runs before restoreState, so it can still read the host's previous saved
        // state for comparison. Without the saved-state extra, the host state is cleared and an
        // empty tag stored.
        if (data != null && data.hasExtra("com.dornevia.dua.IP_SAVED_STATE")) {
            final int[] orgState = data.getIntArrayExtra("previous_finetuning_state");
            final IpSavedState savedState = data.getParcelableExtra("com.dornevia.dua.IP_SAVED_STATE");
            ipStateChanged = data.getBooleanExtra("com.dornevia.dua.IP_STATE_CHANGED", false);
            checkIpChanged(resultCode, orgState, savedState);
            host.restoreState(savedState);
            host.setStorageProfile(data.getParcelableExtra("com.dornevia.dua.IP_TAG"));
            host.setRefreshing(data.getBooleanExtra("saved_from_ssl", false));
            LogDispatcher.debug(TAG, "onActivityResult() | IpSavedState: " + host.getSavedState());
        } else {
            host.restoreState(null);
            host.setStorageProfile(new IpTag());
        }

        // Only a successful session recomputes the buttons and opens the save-as flow.
        if (resultCode != Activity.RESULT_OK) {
            LogDispatcher.debug(TAG, "onActivityResult() | No IP session data");
            return; //no ip data
        }
        updateSaveButtonState();
        saveListener.onSave("save_as_option");
    }

    /**
     * Check if IP state was changed. If it was then show Toast.
     *
     * @param resultCode result code
     * @param orgFineTuning Original fine tuning state
     * @param savedState Current saved state
     */
    private void checkIpChanged(final int resultCode, final int[] orgFineTuning, final IpSavedState savedState) {
        // Runs only for results other than RESULT_OK. It counts as updated if the live settings
        // differ from the original fine-tuning array, or if the iteration count grew; for example,
        // old 3 and new 5 shows the toast.
        if (resultCode == Activity.RESULT_OK) {
            return;
        }
        HearingAidProgram program = host.getSelectedDevice().get();
        boolean updated = false;
        if (orgFineTuning != null) {
            DeviceManager deviceManager = DorneviaApp.getInstance().getHearingAidService().getHaDeviceService();
            updated = !Arrays.equals(deviceManager.getSettings().getValues(),
                    orgFineTuning);
        }
        ProgramPreferences programPreferences = DorneviaApp.getInstance().getStorage()
                .getProgramPreferences(program);
        IpSavedState oldProfileState = programPreferences.getIpSavedState();
        // An in-memory host state takes precedence over the stored preference state as the old
        // value.
        IpSavedState oldState = host.getSavedState();
        if (oldState != null) {
            oldProfileState = oldState;
        }
        updated = updated || (oldProfileState != null &&
                savedState != null &&
                oldProfileState.getIterations() < savedState.getIterations());
        if (updated) {
            showIpAppliedToast();
        }
    }

    @Override
    public void handlePermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.handlePermissionResult(requestCode, permissions, grantResults);
        // Only the first permission and grant entries are checked; a grant of storage read opens
        // the gallery pick with request code 2, the same path as the chooser.
        if (4320 == requestCode) {
            if ((permissions[0].compareTo(Manifest.permission.READ_EXTERNAL_STORAGE) == 0)
                    && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                Navigator navigator = (Navigator) DorneviaApp.getInstance().getSystemService(Navigator.TAG);
                Fragment fragment = host.getSupportFragmentManager().findFragmentByTag("vm_fragment");
                navigator.startIntentForResult(host, Intent.ACTION_PICK, 2,
                        null, null, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, fragment);
            } else {
                Toast.makeText(host.getBaseContext(), "Permission was denied!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * A single help item with an empty title, anchored at the IP button.
     */
    private void showIpFeatureDiscovery() {
        List<HelpItem> list = new ArrayList<>();
        HelpItem help = new HelpItem("", host.getBaseContext().getString(R.string.ip_feature_discovery), ipView);
        list.add(help);
        dialogFragment.showHelpItems(list);
        dialogFragment.show();
    }

    private void updateSaveButtonState() {
        final HearingAidProgram program = host.getSelectedDevice().get();

        // A pending reset is consumed atomically, and both controls shrink to zero over 200 ms.
        // Only the save animation has an end action, hideRunnable, which hides both.
        if (resetPending.compareAndSet(true, false)) {
            resetScheduled = true;
            saveButton.animate().scaleX(0f).scaleY(0f).setInterpolator(FAST_OUT_INTERPOLATOR).
                    setDuration(200).withEndAction(hideRunnable).start();
            resetView.animate().scaleX(0f).scaleY(0f).setInterpolator(FAST_OUT_INTERPOLATOR).
                    setDuration(200).start();
            return;
        }

        // Calls made while the animation runs return here, so property callbacks cannot show the
        // buttons mid-reset.
        if (resetScheduled) {
            return;
        }

        boolean showSave;
        boolean showReset;
        boolean isSaveVisible = SaveViewNavigator.isShowing(host.getSupportFragmentManager());

        // Scale is restored to 1 before visibility is set, undoing any earlier scale-out.
        showReset = shouldShowReset(true, isSaveVisible);

        if (resetView != null) {
            resetView.setScaleX(1f);
            resetView.setScaleY(1f);
            resetView.setVisibility(showReset ? View.VISIBLE : View.GONE);
        }
        // Save uses the non-reset mode of the same check, and it is always hidden for special-mic
        // programs. The label is "Save" for custom programs and "Save as" otherwise.
        showSave = shouldShowReset(false, isSaveVisible);
        showSave = showSave && !program.isSpecialMicOn();

        if (saveButton != null) {
            saveButton.setVisibility(showSave ? View.VISIBLE : View.GONE);
            saveButton.setScaleX(1f);
            saveButton.setScaleY(1f);
            saveButton.setText(program.isCustomProgram()
                    ? R.string.general_save : R.string.general_save_as);
        }

        LogDispatcher.debug(TAG, "updateSaveBtnState() | programKey: " + program.getProgramKey()
                + ", showSave: " + showSave + ", showReset: " + showReset);
    }

    @VisibleForTesting
    public boolean shouldShowReset(boolean byReset, boolean saveVisible) {
        if (saveVisible) {
            return false;
        }
        final ConnectionState2 state = host.getStatus().get();
        switch (state) {
            case LeftOfTwo:
            case LeftOfOne:
                return isVisibleBySide(Side.LEFT, byReset);
            case RightOfTwo:
            case RightOfOne:
                return isVisibleBySide(Side.RIGHT, byReset);
            case TwoOfTwo:
                return isVisibleBySide(Side.LEFT, byReset) || isVisibleBySide(Side.RIGHT, byReset);
            default:
                return false;
        }
    }

    /**
     * Returns true at the first difference between the stored side settings and the live state.
     * For available programs only the profile counts, and only in reset mode, so save never shows
     * for them. Left reads the header, drawer and left volume; right reads the footer, loading
     * flag and right volume.
     */
    private boolean isVisibleBySide(Side side, boolean near) {

        final HearingAidProgram program = host.getSelectedDevice().get();
        final int key = program.getProgramKey();

        SideSettings sideSettings = host.getScreenItem(key).getSide(side);
        if (sideSettings == null) {
            LogDispatcher.debug(TAG, "isVisibleBySide() | side: " + side + ", Item is null.");
            return false;
        }

        final DeviceManager deviceManager = DorneviaApp.getInstance().getHearingAidService()
                .getHaDeviceService();
        final int oldLevel = sideSettings.getLevel();

        if (program.isAvailable()) {
            return near && !sideSettings.getProfile().equals(deviceManager.getSettings());
        }
        final boolean isOn = side == Side.LEFT ? host.getHeaderVisible().get() : host.getFooterVisible().get();
        if (isOn != sideSettings.getEnabled()) return true;
        final boolean digit4 = side == Side.LEFT ? host.getDrawerOpen().get() : host.getLoadingFlag().get();
        if (program.isSpecialMicOn() && digit4 != sideSettings.getSelected()) return true;
        // requireNonNull throws if the primary menu field is unset.
        final int digit1 = side == Side.LEFT ? Objects.requireNonNull(host.getPrimaryMenu().get()).getLeftVolume()
                : Objects.requireNonNull(host.getPrimaryMenu().get()).getRightVolume();
        if (digit1 != sideSettings.getCurrentValue()) return true;
        //now we need to check for level and 3rd and 4th digits for changes
        // b) program changed
        if (deviceManager.getSoundMixerLevel() != oldLevel) return true;
        // c) volume changed
        if (program.isSpecialMicOn()) {
            //just check 3 digit
            int digit3 = deviceManager.getDevice(side).getVolumeLevel(3);
            if (digit3 != sideSettings.getValueAt(3)) return true;
        }
        //e) profile changed
        if (!sideSettings.getProfile().equals(deviceManager.getSettings())) return true;

        // Last check: iteration counts differ, for example host 4 against stored 2, or
        // ipStateChanged is set while the side has no stored state.
        final IpSavedState ipSavedState = host.getSavedState();
        final IpSavedState profileState = sideSettings.getSavedState();
        //f) iterations changed;
        boolean itersChanged = false;
        if (ipSavedState != null && profileState != null) {
            itersChanged = ipSavedState.getIterations() != profileState.getIterations();
        }
        itersChanged = itersChanged || (ipStateChanged && profileState == null); // No ipSavedState and iterations not changed
        return itersChanged;
    }

    @Override
    public void onSelected(HearingAidProgram programInfo, String type) {
        final HearingAidProgram selectedDevice = host.getSelectedDevice().get();
        if (selectedDevice.isAvailable()) {
            return; // Disable change for DEX
        }

        if (programInfo.isFocusProgram()) {
            createDefaultProgram();
            programInfo = HearingAidProgram.createDefault();
        } else {
            refreshState(programInfo);
        }

        AnalyticsEvent.programImageChanged(programInfo, type).send();
    }

    /**
     * Nothing happens unless the capability flag returns true. The delayed branch posts the tip
     * 300 ms later and clears the flag at once; the other branch only hides the overlay.
     */
    private void showLeaveSaveTip(boolean useDelay) {
        final DeviceCapabilities capabilities = new DeviceCapabilities(host.getBaseContext());
        if (!capabilities.isTipShown()) {
            return;
        }

        if (useDelay) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    String text = host.getBaseContext().getString(R.string.ip_leave_save_text);
                    HelpItem help = new HelpItem("", text, saveButton);
                    dialogFragment.showHelpItems(Collections.singletonList(help));
                    dialogFragment.show();
                }
            };
            ipView.postDelayed(runnable, 300);
            capabilities.setTipShown(false);
        } else {
            if (dialogFragment.isVisible()) {
                dialogFragment.hide();
            }
        }
    }

    /**
     * The content is inflated against the placeholder's parent only for layout parameters and is
     * not attached. On the first pre-draw the width is set between 30% of the parent, or the
     * measured text width if larger, and a 50% cap, with 10% of it as side padding. For example, a
     * 1000 px parent and 200 px text give 300 px width and 30 px padding.
     */
    private void showIpAppliedToast() {
        final LayoutInflater inflater = host.getLayoutInflater();
        final ViewGroup container = (ViewGroup) host.findViewById(R.id.placeholder).getParent();
        final View content = inflater.inflate(R.layout.control_ip_preference_applied, container, false);
        final TextView text = content.findViewById(R.id.txt_preference);
        final LottieAnimationView animation = content.findViewById(R.id.preference_ic_done);

        text.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                animation.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animation.playAnimation();
                    }
                }, 300);

                final View parent = host.findViewById(R.id.sound_menu_top_parent);
                float parentWidth = parent.getWidth();
                int preferredWidth = (int) Math.max(parentWidth * 0.3f, text.getMeasuredWidth());
                int maxWidth = (int) (parentWidth * 0.5f); //max width: 50% of parent
                int textWidth = (int) Math.min(preferredWidth, maxWidth);

                final int startPad = (int) (textWidth * 0.1f);
                text.setWidth(textWidth);
                content.setPadding(startPad, content.getPaddingTop(), startPad, content.getPaddingBottom());
                // The listener removes itself so sizing runs once; returning false skips that
                // frame so it redraws with the new width.
                text.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });

        ipAppliedToast = new Toast(host.getBaseContext());
        ipAppliedToast.setGravity(Gravity.CENTER, 0, 0);
        ipAppliedToast.setView(content);
        ipAppliedToast.setDuration(Toast.LENGTH_SHORT);
        ipAppliedToast.show();
    }

    private void updateProgramIcon(HearingAidProgram program) {
        // The drawable depends on both the program and the current connection state.
        final Drawable drawable = DirectionalFocus.getFocusDrawable(host.getBaseContext(), program,
                host.getStatus().get());
        selectedProgramImage.setImageDrawable(drawable);
    }

    @Override
    public void onTvStreamingStarted() {
        // Refreshes the icon and fades the sound mixer button in; the stop callback below does the
        // reverse.
        updateProgramIcon(host.getSelectedDevice().get());
        FadeAnimations.fadeIn(soundMixerView);
    }

    @Override
    public void onTvStreamingStopped() {
        updateProgramIcon(host.getSelectedDevice().get());
        FadeAnimations.fadeOut(soundMixerView);
    }

    @Override
    public void onGeofenceAdded(LatLng latLng) {

    }

    @Override
    public void onGeofenceError(String error) {

    }

    @Override
    public void onGeofenceRemoved() {

    }

    @SuppressWarnings("WeakerAccess") // to suppress synthetic-accessor warnings
    private class SaveStateListener extends Observable.OnPropertyChangedCallback {

        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            ipStateChanged = false;
            updateSaveButtonState();
        }
    }

    private class SaveButtonListener implements SaveListener, SaveListener.SaveCloseListener {
        /**
         * Shows the save button again, since it was hidden when the save view opened.
         * "save_as_option" opens the name screen with code 5, "save_option" saves under the stored
         * name and icon, and any other type is ignored.
         */
        @Override
        public void onSave(String type) {
            saveButton.setVisibility(View.VISIBLE);
            if (type.equals("save_as_option")) {
                SoundMenuFragment2.this.setVisible(false);
            } else if (type.equals("save_option")) {
                ProgramPreferences programPreferences = getProgramSettings();
                saveProgramWithName(programPreferences.getName(), programPreferences.getIconResource(), true);
            }
        }
    }

    @SuppressWarnings("WeakerAccess") // to suppress synthetic-accessor warnings
    private class IpStateListener extends Observable.OnPropertyChangedCallback {

        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            SaveViewNavigator.hide(host.getSupportFragmentManager());
            saveButton.setVisibility(View.VISIBLE);
            connectionCallback.onPropertyChanged(sender, propertyId);
            if (dialogFragment.isVisible()) {
                dialogFragment.hide();
            }
        }
    }

    @SuppressWarnings("WeakerAccess") // to suppress synthetic-accessor warnings
    private class ImageSourceListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Navigator navigator = (Navigator) DorneviaApp.getInstance().getSystemService(Navigator.TAG);
            final HearingAidProgram program = host.getSelectedDevice().get();
            Fragment fragment = host.getSupportFragmentManager().findFragmentByTag("vm_fragment");
            if (!host.getBaseContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                which++; // showPhotoChooser lists no camera row then
            }
            switch (which) {
                case 0:
                    DorneviaApp.getInstance().getAppSettings().setProgramKey(program.getProgramKey());
                    navigator.startIntentForResult(host, MediaStore.ACTION_IMAGE_CAPTURE,
                            1,
                            ((BaseHearingAidActivity) host).createPhotoBundle(program.getProgramKey()), null, null, fragment);
                    AnalyticsEvent.showPage("camera").send();
                    break;
                case 1:
                    DorneviaApp.getInstance().getAppSettings().setProgramKey(program.getProgramKey());
                    if (PermissionHelper.hasPermission(host.getBaseContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        navigator.startIntentForResult(host, Intent.ACTION_PICK,
                                2, null, null,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, fragment);
                        AnalyticsEvent.showPage("photo_gallery").send();
                    } else {
                        PermissionHelper.requestStoragePermission(fragment);
                    }
                    break;
                case 2:
                    host.updateProgramPicture(program, null);
                    if (program.isFocusProgram()) {
                        createDefaultProgram();
                    } else {
                        refreshState(program);
                    }
                    AnalyticsEvent.programImageChanged(program, "reset").send();
                    break;
                default:
                    break;
            }
        }
    }

    @SuppressWarnings("WeakerAccess") // to suppress synthetic-accessor warnings
    private class ProgramChangeListener extends ObservableFieldCallback<HearingAidProgram> {

        @Override
        public void onFieldChanged(ObservableField<HearingAidProgram> observable) {
            final HearingAidProgram program = observable.get();
            if (program == null) {
                return;
            }
            updateProgramIcon(program);

            selectedProgramText.setText(ProgramInfo.fromData(program).getLocalizedLabel());

            updateSoundMixerVisibility();
            dismissDialogs();
            SoundMenuFragment2.this.updateState(program, true);

            final boolean visible = !program.isAvailable();
            settingsView.setVisibility(visible ? View.VISIBLE : View.GONE);

            if ((currentProgram != null) &&
                    (currentProgram.getProgramKey() != program.getProgramKey())) {
                hideSaveAndReset();
                currentProgram = program;
            }
        }
    }

    @SuppressWarnings("WeakerAccess") // to suppress synthetic-accessor warnings
    private class ProgramSettingsListener extends Observable.OnPropertyChangedCallback {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            final HearingAidProgram program = host.getSelectedDevice().get();
            if (program.isFocusProgram()) {
                updateProgramIcon(program);
            }
            updateSoundMixerVisibility();
        }
    }

}
