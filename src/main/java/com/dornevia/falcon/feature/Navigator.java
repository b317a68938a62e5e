/*
 * Holds the app's navigation state: a stack of shown screens, the current screen and the previous
 * one. It moves between screens either by redrawing the current host or by starting the screen's
 * activity. A host calls attach to show its base screen and get a NavigationHandle, then
 * registerReceiver; unregisterReceiver removes the receiver again. NavigationReceiver reads and
 * writes the current screen to decide where broadcasts lead. transitionTo and startScreenForResult
 * tag their intents with the target screen's name, which later calls read back to skip repeat
 * transitions and to name the origin in page-change analytics. showScreen is the one place that
 * pushes onto the stack and builds each screen's fragment, title and page view, while goBack pops
 * the stack and redraws the screen below.
 */
package com.dornevia.falcon.feature;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dornevia.android.util.log.LogDispatcher;
import com.dornevia.dua.R;
import com.dornevia.falcon.ScreenView;
import com.dornevia.falcon.DorneviaApp;
import com.dornevia.falcon.analytics.AnalyticsEvent;
import com.dornevia.falcon.connection.ConnectionActivity;
import com.dornevia.falcon.connection.ConnectionViewModel;
import com.dornevia.falcon.connection.VideoFragment;
import com.dornevia.falcon.connection.initializationfailure.InitializationFailureFragment;
import com.dornevia.falcon.connection.initializationfailure.InitializationFailureVm;
import com.dornevia.falcon.connection.device.ConnectingPresenter;
import com.dornevia.falcon.connection.device.SplashFragment;
import com.dornevia.falcon.features.a.AboutFragment;
import com.dornevia.falcon.features.a.AboutViewModel;
import com.dornevia.falcon.features.b.AddLocationFragment;
import com.dornevia.falcon.features.b.AddLocationViewModel;
import com.dornevia.falcon.features.changename.ChangeNameParentFragment;
import com.dornevia.falcon.features.changename.ChangeNameParentVm;
import com.dornevia.falcon.features.connectionguide.ConnectionGuideFragment;
import com.dornevia.falcon.features.connectionguide.ConnectionGuidePresenter;
import com.dornevia.falcon.features.devoptions.DevOptionsFragment;
import com.dornevia.falcon.features.devoptions.DevOptionsVm;
import com.dornevia.falcon.features.equalizer.EqualizerController;
import com.dornevia.falcon.features.equalizer.EqualizerFragment;
import com.dornevia.falcon.features.faq.FaqFragment;
import com.dornevia.falcon.features.faq.FaqVm;
import com.dornevia.falcon.features.findmyha.FindMyHaFragment;
import com.dornevia.falcon.features.findmyha.FindMyHaPresenter;
import com.dornevia.falcon.features.volume.RightLeftVolumeFragment;
import com.dornevia.falcon.features.volume.RightLeftVolumePresenter;
import com.dornevia.falcon.features.soundmixer.SoundMixerFragment;
import com.dornevia.falcon.features.soundmixer.SoundMixerPresenter;
import com.dornevia.falcon.features.videos.VideoGuideFragment;
import com.dornevia.falcon.features.videos.VideoGuidePresenter;
import com.dornevia.falcon.features.videos.VideoPreviewFragment;
import com.dornevia.falcon.features.videos.VideoPreviewPresenter;
import com.dornevia.falcon.features.settings.ViewSettingsFragment;
import com.dornevia.falcon.features.settings.ViewSettingsPresenter;
import com.dornevia.falcon.firmwareupdater.FirmwareUpdateFragment;
import com.dornevia.falcon.firmwareupdater.FirmwareUpdatePresenter;
import com.dornevia.falcon.firmwareupdater.FirmwareUpdatePromptViewModel;
import com.dornevia.falcon.firmwareupdater.FirmwareUpdaterActivity;
import com.dornevia.falcon.firmwareupdater.FirmwareUpdaterPromptFragment;
import com.dornevia.falcon.firmwareupdater.FirmwareUpdaterSuccessFragment;
import com.dornevia.falcon.firmwareupdater.FirmwareUpdaterSuccessViewModel;
import com.dornevia.falcon.home.HomeFragment;
import com.dornevia.falcon.home.HomeFragment2;
import com.dornevia.falcon.home.HomeViewModel;
import com.dornevia.falcon.home.navdrawer.NavDrawerFragment;
import com.dornevia.falcon.home.navdrawer.NavDrawerPresenter;
import com.dornevia.falcon.home.soundmenu.SoundMenuFragment;
import com.dornevia.falcon.home.soundmenu.SoundMenuFragment2;
import com.dornevia.falcon.locationprimer.LocationPrimerFragment;
import com.dornevia.falcon.locationprimer.LocationPrimerPresenter;
import com.dornevia.falcon.service.DeviceServiceManager;
import com.dornevia.falcon.service.hearigaids.HearingAidProgram;
import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState;
import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState2;
import com.dornevia.falcon.ts3box.update.TvBoxUpdateFragment;
import com.dornevia.falcon.ts3box.update.TvBoxUpdatePresenter;

import java.util.Stack;

/**
 * Centralized navigation utility class.
 */
public class Navigator {
  /**
   * Also the name under which NavigationReceiver looks the navigator up through the application's
   * getSystemService.
   */
  public static final String TAG = "c";

  private static final String LOG_TAG = "c";
  /**
   * registerReceiver registers each handle's receiver with this filter, so only broadcasts for
   * this one action reach it.
   */
  private static final IntentFilter CONNECTED_FILTER = new IntentFilter("ActionConnected");

  /**
   * Screens pushed by showScreen in display order; goBack pops the top and looks at the one below
   * it.
   */
  private Stack<Screen> backStack = new Stack<>();

  /**
   * Equals currentScreen after every showScreen call; goBack may set it to the new stack top, and
   * reapplyCurrentScreen copies it into currentScreen.
   */
  private Screen previousScreen;

  /**
   * Starts as CONNECTION before any host attaches; showScreen updates it unless it is redrawing
   * from the back stack, and NavigationReceiver sets it directly through setCurrentScreen.
   */
  private Screen currentScreen = Screen.CONNECTION;

  /**
   * Each call builds a new navigator with its own empty stack and default current screen.
   */
  public static Navigator create() {
    return new Navigator();
  }

  /**
   * Shows baseScreen as a fresh entry, so it is pushed and becomes current, then pairs the host
   * with a new receiver; that receiver gets no broadcasts until registerReceiver is called.
   */
  public NavigationHandle attach(@NonNull ScreenView host, @NonNull Screen baseScreen) {
    showScreen(host, baseScreen, false);
    return NavigationHandle.create(host, new NavigationReceiver());
  }

  /**
   * Needs a handle whose activity is set, because registration goes through handle.activity;
   * RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
   */
  public void registerReceiver(NavigationHandle handle) {
    handle.activity.registerReceiver(handle.receiver, CONNECTED_FILTER, Context.RECEIVER_NOT_EXPORTED);
    DeviceServiceManager service = DorneviaApp.getInstance().getHearingAidService();
    // When a device is already connected, the receiver navigates at once from the service's
    // current state instead of waiting for a broadcast.
    if (service.isDeviceConnected()) {
      ConnectionState flowState = service.getHaDeviceService().getModel();
      ConnectionState2 connectionState = service.getHaDeviceService().getConnectionFlowState();
      handle.receiver.navigate(handle.activity, flowState, connectionState, false);
      // Checked after navigate, so it applies to whichever screen navigate left current.
      if (getCurrentScreen().isNavigateToHomeScreenWhenDex()) {
        navigateHomeOnDex(service, handle);
      }
    }
  }

  /**
   * Acts only when the current volume program exists and is available and the current screen still
   * carries the flag; a HomeViewModel host redraws HOME without pushing it or changing
   * currentScreen, and any other host's activity is finished.
   */
  private void navigateHomeOnDex(DeviceServiceManager serviceManager, NavigationHandle handle) {
    HearingAidProgram program = serviceManager.getHaDeviceService().getCurrentVolume();
    if (program != null && program.isAvailable() && currentScreen.isNavigateToHomeScreenWhenDex()) {
      if (handle.host instanceof HomeViewModel) {
        showScreen(handle.host, Screen.HOME, true);
      } else {
        handle.activity.finish();
      }
    }
  }

  /**
   * Matches the two kinds of handle: activity handles unregister from the activity, context-only
   * handles from LocalBroadcastManager, and a handle with neither does nothing.
   */
  public void unregisterReceiver(NavigationHandle handle) {
    if (handle.activity != null) {
      handle.activity.unregisterReceiver(handle.receiver);
    } else if (handle.context != null) {
      LocalBroadcastManager.getInstance(handle.context).unregisterReceiver(handle.receiver);
    }
  }

  public void navigateTo(Context context, Screen target) {
    transitionTo(context, target, null);
  }

  /**
   * Example: from an activity whose intent already names SOUND_MENU, a transition to SOUND_MENU
   * returns at once; any other target gets an intent with args and its name, and is then redrawn
   * in place, started, or, with the app in background, skipped while the context is finished.
   */
  public void transitionTo(Context context, Screen target, Bundle args) {
    boolean isActivity = context instanceof Activity;
    // skip when the activity already shows the target screen
    if (isActivity) {
      Intent previousScreenIntent = ((Activity) context).getIntent();
      // Screen.valueOf needs the extra to hold an exact Screen name, and the methods here write it
      // from target.name().
      if (previousScreenIntent.hasExtra("ScreenExtra")) {
        Screen previousScreen = Screen.valueOf(previousScreenIntent.getStringExtra("ScreenExtra"));
        if (previousScreen == target) {
          return;
        }
      }
    }

    Class<?> targetActivity = target.getActivityClass();
    Intent intent = new Intent(context, targetActivity);
    if (args != null) {
      intent.putExtras(args);
    }
    intent.putExtra("ScreenExtra", target.name());
    // Recorded before setIntent below, so the origin read from the activity's intent is still the
    // screen being left; it is recorded even when the app is in background and nothing gets
    // started.
    recordScreenTransition(context, target);

    // NEW_TASK with CLEAR_TASK starts the updater in a fresh task after clearing the existing one,
    // so no earlier screen stays beneath it.
    if (targetActivity.equals(FirmwareUpdaterActivity.class)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    // For the same activity class the screen is swapped in place: setIntent makes later
    // ScreenExtra checks see the new target, and the cast needs the context to be a ScreenView.
    if (targetActivity.equals(context.getClass())) {
      if (isActivity) {
        ((Activity) context).setIntent(intent);
      }
      showScreen((ScreenView) context, target, false);
    } else {
      // The connection screen also gets a fresh task, but only on this path, where a new activity
      // is actually started.
      if (targetActivity.equals(ConnectionActivity.class)) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
      }
      boolean inBackground = DorneviaApp.getInstance().getActivityTracker().isInBackground();
      LogDispatcher.debug(LOG_TAG, "transition() | app is in " + (inBackground ? "background, finish the activity." : "foreground, launch it!"));
      // This path casts the context to Activity, so it expects an Activity context.
      if (inBackground) {
        // app is not in foreground
        ((Activity) context).finish();
      } else {
        context.startActivity(intent);
      }
    }
  }

  /**
   * Launches an implicit intent whose result goes to the fragment; context is used only for its
   * package manager, and when no installed activity resolves the intent nothing is launched and no
   * error is raised.
   */
  public void startIntentForResult(ScreenView context, String action, int requestCode, Bundle extras, String mimeType, Uri data, Fragment fragment) {
    Intent intent;
    if (data != null) {
      intent = new Intent(action, data);
    } else {
      intent = new Intent(action);
    }

    if (extras != null) {
      intent.putExtras(extras);
    }

    if (mimeType != null) {
      intent.setType(mimeType);
    }

    if (intent.resolveActivity(context.getBaseContext().getPackageManager()) != null) {
      fragment.startActivityForResult(intent, requestCode);
    }
  }

  /**
   * Unlike transitionTo, there is no same-screen check, no flags and no background check; the back
   * stack and current screen are left untouched, and analytics is recorded after the launch.
   */
  public void startScreenForResult(Fragment fragment, Screen target, int requestCode, Bundle args) {
    Intent intent = new Intent(fragment.getContext(), target.getActivityClass());
    if (args != null) {
      intent.putExtras(args);
    }
    intent.putExtra("ScreenExtra", target.name());
    fragment.startActivityForResult(intent, requestCode);
    recordScreenTransition(fragment.getContext(), target);
  }

  /**
   * Returns true only when a screen remains under the popped one and the popped screen allows
   * back-stack navigation; the screen below is then redrawn without being pushed again, and
   * currentScreen is left unchanged.
   */
  public boolean goBack(ScreenView context) {
    if (!backStack.isEmpty()) {
      Screen currentScreen = backStack.pop();
      int size = backStack.size();
      // Example: with [HOME, SOUND_MENU], SOUND_MENU is popped and HOME is found below; if
      // SOUND_MENU allows back-stack navigation HOME is redrawn and true is returned, otherwise
      // previousScreen becomes HOME and false is returned, and either way the popped entry is
      // gone.
      if (size > 0) {
        Screen previousScreen = backStack.get(size - 1);
        if (currentScreen.isBackStackNavigation()) {
          showScreen(context, previousScreen, true);
          return true;
        }
      }
      // Popping the only recorded screen leaves nothing to peek at.
      if (!backStack.isEmpty()) {
        this.previousScreen = backStack.peek();
      }
    }
    return false;
  }

  public Screen getPreviousScreen() {
    return previousScreen;
  }

  public Screen getCurrentScreen() {
    return currentScreen;
  }

  public void setCurrentScreen(Screen currentScreen) {
    this.currentScreen = currentScreen;
  }

  public void showScreen(ScreenView context, Screen screen, boolean fromBackStack) {
    // The host switches first; only a call that is not from the back stack then pushes the screen
    // and makes it current.
    context.showScreen(screen);
    if (!fromBackStack) {
      backStack.add(screen);
      this.currentScreen = screen;
    }

    // On return previousScreen always equals currentScreen, even when fromBackStack leaves
    // currentScreen as the screen goBack popped.
    if (previousScreen == null || !this.currentScreen.equals(previousScreen)) {
      previousScreen = this.currentScreen;
    }

    // Each case sets a title where needed, attaches the screen's fragment through its helper into
    // the given layout and sends a page view. SPLASH, VIDEO_PREVIEW, LOCATION_PRIMER and
    // DEV_OPTIONS send no page view, and screens without a case, such as GOOGLE_PLAY, only get the
    // push above.
    switch (screen) {
      case HOME:
        context.setTitle(R.string.general_start);
        HomeFragment homeFragment = new HomeFragment();
        // HOME also attaches the navigation drawer next to the home fragment.
        NavDrawerPresenter.attach(context, NavDrawerFragment.newInstance());
        HomeFragment2.show(context, R.layout.activity_base, homeFragment);
        AnalyticsEvent.showPage(screen.getScreenName()).send();
        break;
      case CONNECTION:
        ConnectionViewModel.create(context, R.layout.activity_connection, new VideoFragment());
        AnalyticsEvent.showPage(screen.getScreenName()).send();
        break;
      case FIRMWARE_UPDATER_SUCCESS:
        context.setTitle(R.string.fwupdate_title);
        FirmwareUpdaterSuccessViewModel.attach(context, R.layout.activity_firmware_updater, new FirmwareUpdaterSuccessFragment());
        AnalyticsEvent.showPage(screen.getScreenName()).send();
        break;
      case FIRMWARE_UPDATER_PROMPT:
        context.setTitle(R.string.fwupdate_title);
        FirmwareUpdatePromptViewModel.attach(context, R.layout.activity_firmware_updater, new FirmwareUpdaterPromptFragment());
        AnalyticsEvent.showPage(screen.getScreenName()).send();
        break;
      case FIRMWARE_UPDATER:
        context.setTitle(R.string.fwupdate_title);
        FirmwareUpdatePresenter.attach(context, R.layout.activity_firmware_updater, new FirmwareUpdateFragment());
        AnalyticsEvent.showPage(screen.getScreenName()).send();
        break;
      case SOUND_MENU:
        context.setTitle(R.string.general_sound_menu);
        SoundMenuFragment2.addTo(context, R.layout.activity_base, new SoundMenuFragment());
        AnalyticsEvent.showPage(screen.getScreenName()).send();
        break;
      case SOUND_MIXER:
        context.setTitle(R.string.general_sound_mixer);
        SoundMixerPresenter.attach(context, R.layout.activity_feature, new SoundMixerFragment());
        AnalyticsEvent.showPage(screen.getScreenName()).send();
        break;
      case CONNECTION_GUIDE:
      // Both entries draw the same screen; they differ only in NavigationReceiver, where the
      // connection-screen variant ignores connection changes.
      case CONNECTION_GUIDE_FROM_CONNECTION_SCREEN:
        context.setTitle(R.string.general_connectionguide);
        ConnectionGuidePresenter.attach(context, R.layout.activity_feature, new ConnectionGuideFragment());
        // The up arrow is enabled only when the host has an action bar.
        if (context.getActionBar() != null) {
          context.getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        AnalyticsEvent.showPage(screen.getScreenName()).send();
        break;
      case FIND_MY_HA:
      case FIND_MY_HA_FROM_CONNECTION_SCREEN:
        context.setTitle(R.string.general_findmyhas);
        FindMyHaPresenter.attach(context, R.layout.activity_feature, FindMyHaFragment.newInstance());
        AnalyticsEvent.showPage(screen.getScreenName()).send();
        break;
      case EQUALIZER:
        context.setTitle(R.string.general_equalizer);
        EqualizerController.attach(context, R.layout.activity_feature, EqualizerFragment.newInstance(context));
        AnalyticsEvent.showPage(screen.getScreenName()).send();
        break;
      case VIEW_SETTINGS:
        context.setTitle(R.string.general_view_settings);
        ViewSettingsPresenter.attach(context, R.layout.activity_feature, new ViewSettingsFragment());
        AnalyticsEvent.showPage(screen.getScreenName()).send();
        break;
      case ADD_LOCATION:
        context.setTitle(R.string.general_location);
        AddLocationViewModel.attach(context, R.layout.activity_feature, new AddLocationFragment());
        AnalyticsEvent.showPage(screen.getScreenName()).send();
        break;
      case RIGHT_LEFT_SOUND_LEVEL:
        context.setTitle(R.string.l_r_volume_control);
        RightLeftVolumePresenter.show(context, R.layout.activity_feature, new RightLeftVolumeFragment());
        AnalyticsEvent.showPage(screen.getScreenName()).send();
        break;
      case ABOUT:
        context.setTitle(R.string.general_about);
        AboutViewModel.attach(context, R.layout.activity_feature, new AboutFragment());
        AnalyticsEvent.showPage(screen.getScreenName()).send();
        break;
      case FAQ:
        context.setTitle(R.string.general_faq);
        FaqFragment figs = new FaqFragment();
        FaqVm.companion.bind(context, R.layout.activity_feature, figs);
        AnalyticsEvent.showPage(screen.getScreenName()).send();
        break;
      case INTERACTIVE_PERSONALIZATION:
        // Only a title and a page view; no fragment is attached for this screen here.
        context.setTitle(R.string.sound_sense_learn);
        AnalyticsEvent.showPage(screen.getScreenName()).send();
        break;
      case CHANGE_NAME:
        ChangeNameParentVm.attach(context, R.layout.activity_name_change, new ChangeNameParentFragment());
        AnalyticsEvent.showPage(screen.getScreenName()).send();
        break;
      case TV_BOX_UPDATE:
        TvBoxUpdatePresenter.attach(context, R.layout.activity_update_tv_box, new TvBoxUpdateFragment());
        AnalyticsEvent.showPage(screen.getScreenName()).send();
        break;
      case VIDEO_GUIDES:
        context.setTitle(R.string.general_videoguides);
        VideoGuidePresenter.attach(context, R.layout.activity_feature, VideoGuideFragment.newInstance());
        AnalyticsEvent.showPage(screen.getScreenName()).send();
        break;
      case SPLASH:
        ConnectingPresenter.show(context, R.layout.activity_connection, new SplashFragment());
        break;
      case VIDEO_PREVIEW:
        context.setTitle(R.string.general_videoguides);
        VideoPreviewPresenter.attach(context, R.layout.activity_feature, new VideoPreviewFragment());
        break;
      case LOCATION_PRIMER:
        LocationPrimerPresenter.attach(context, R.layout.activity_location_primer, new LocationPrimerFragment());
        break;
      case INITIALIZATION_FAILED:
        InitializationFailureVm.bind(context, R.layout.activity_initialization_failure, new InitializationFailureFragment());
        AnalyticsEvent.showPage(screen.getScreenName()).send();
        break;
      case DEV_OPTIONS:
        DevOptionsFragment devOptionsFragment = new DevOptionsFragment();
        DevOptionsVm.Companion.attach(context, R.layout.activity_feature, devOptionsFragment);
        break;
      default:
        break;
    }
  }

  /**
   * The origin stays empty when the context is not an Activity or its intent carries no screen
   * name.
   */
  private void recordScreenTransition(Context context, Screen destinationScreen) {
    String destTag = destinationScreen.getScreenName();
    String origTag = "";
    if (context instanceof Activity) {
      Intent origIntent = ((Activity) context).getIntent();
      if (origIntent != null && origIntent.hasExtra("ScreenExtra")) {
        origTag = Screen.valueOf(origIntent.getStringExtra("ScreenExtra")).getScreenName();
      }
    }
    AnalyticsEvent.pageChange(origTag, destTag).send();
  }

  /**
   * Makes the previous screen the current one again.
   */
  public void reapplyCurrentScreen() {
    // After a goBack that returned false with screens left on the stack, previousScreen holds the
    // new stack top, so this call makes that screen current.
    setCurrentScreen(getPreviousScreen());
  }

  /**
   * Does nothing. The receiver is removed separately through unregisterReceiver.
   */
  public void detach(NavigationHandle handle) {

  }
}
