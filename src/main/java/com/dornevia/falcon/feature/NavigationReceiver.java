/*
 * Turns hearing-aid connection broadcasts into screen changes. onReceive reads the flow state, the
 * connection state and a disconnect flag from the intent extras and hands them to navigate, which
 * Navigator.registerReceiver also calls directly when a device is already connected. navigate
 * drops the request while a firmware phase is ready or while the updater screen is running an
 * update. Otherwise navigateAfterState picks a target from the flow state, the navigator's current
 * screen and whether a connected device is unsupported. It finishes the calling activity where
 * needed, moves through the Navigator and records the new current screen there, so later
 * broadcasts hit the "already on that screen" guards instead of launching again.
 */
package com.dornevia.falcon.feature;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.dornevia.android.util.log.LogDispatcher;
import com.dornevia.dua.R;
import com.dornevia.falcon.BaseActivity;
import com.dornevia.falcon.DorneviaApp;
import com.dornevia.falcon.analytics.AnalyticsEvent;
import com.dornevia.falcon.connection.ConnectionActivity;
import com.dornevia.falcon.gameover.GameOverActivity;
import com.dornevia.falcon.home.HomeActivity;
import com.dornevia.falcon.service.hearigaids.FirmwarePhaseManager;
import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState;
import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState2;
import com.dornevia.falcon.service.hearigaids.config.side.Side;
import com.dornevia.falcon.service.hearigaids.firmware.FirmwareUpdater;
import com.dornevia.falcon.service.hearigaids.model.HearingAidDevice;
import com.dornevia.falcon.util.DeviceUtil;

import java.util.Locale;

public class NavigationReceiver extends BroadcastReceiver {

  private static final String TAG = "a";

  /**
   * Looked up once per receiver, when it is constructed, from the application's system services
   * under Navigator.TAG; every decision below reads or writes this navigator's current screen.
   */
  private final Navigator navigator = (Navigator) DorneviaApp.getInstance().getSystemService(Navigator.TAG);

  @Override
  public void onReceive(Context context, Intent intent) {
    // A null flow state ends handling below, but the connection state is passed on even when it is
    // null.
    ConnectionState flowState = ConnectionState.fromString(intent.getStringExtra("ExtraConnectionFlowState"));
    ConnectionState2 connectionState = ConnectionState2.fromString(intent.getStringExtra("ExtraConnectionState"));
    LogDispatcher.verbose(TAG, "onReceive() | ConnectionFlowState: " + (flowState != null ? flowState.name() : null));
    if (flowState == null) {
      LogDispatcher.debug(TAG, "onReceive() | ConnectionFlowState: null");
      return;
    }
    // The disconnect extra defaults to false and is used as the find-me flag; a true value keeps a
    // HaUpdateNeeded state from opening the update prompt in the first firmware branch of
    // navigateAfterState.
    boolean isFindMeRequest = intent.getBooleanExtra("ExtraConnectionDisconnect", false);
    navigate(context, flowState, connectionState, isFindMeRequest);
  }

  /**
   * Do actual navigation according current State
   */
  public void navigate(Context context, ConnectionState flowState, ConnectionState2 connectionState, boolean isFindMeRequest) {
    boolean isRightHaUpdating = FirmwareUpdater.isUpdateInProgress(Side.RIGHT);
    boolean isLeftHaUpdating = FirmwareUpdater.isUpdateInProgress(Side.LEFT);
    // True only when the navigator is on FIRMWARE_UPDATER and an update is running on at least one
    // side; being on the updater screen with no update running does not block anything.
    boolean isUpdaterScreenOn = navigator.getCurrentScreen() == Screen.FIRMWARE_UPDATER && (isLeftHaUpdating || isRightHaUpdating);

    //do not process this navigation on Updater screen
    if (FirmwarePhaseManager.isAnySideReady() || isUpdaterScreenOn) {
      // Either condition blocks the whole request, including the app-update and unsupported-device
      // handling, so nothing is finished or launched.
      Log.v(TAG, "onReceive() | navigation BLOCKED state = " + flowState);
      return;
    }

    navigateAfterState(context, flowState, connectionState, isFindMeRequest);
  }

  /**
   * Chooses the target in a fixed order: an unsupported connected device leads to the store screen
   * unless demo mode is on; otherwise an app update comes first, then a first-time firmware
   * prompt, then rules keyed on the current screen.
   */
  private void navigateAfterState(Context context, ConnectionState flowState, final ConnectionState2 connectionState, boolean isFindMeRequest) {
    DorneviaApp app = DorneviaApp.getInstance();

    // Stays null when no device is connected, which always routes to the normal branch below.
    HearingAidDevice unsupportedDeviceModel = null;
    if (app.getHearingAidService().isDeviceConnected()) {
      // Only program type 1 is requested, with the accepted private labels read from resources; a
      // non-null result from findUnmatchedProgram is treated as the unsupported model whose label
      // and model code build the store address.
      int[] types = new int[]{1};
      int[] privateLabels = app.getResources().getIntArray(R.array.accepted_private_labels);
      unsupportedDeviceModel = DeviceUtil.findUnmatchedProgram(app.getHearingAidService().getHaDeviceService().getDevices(), types, privateLabels);
    }

    // Demo mode always takes the normal path. The store-link branch runs only when
    // an unsupported model was found and isDemoMode() is false.
    if (unsupportedDeviceModel == null || app.isDemoMode()) {
      // app update needed
      if (flowState == ConnectionState.AppUpdateNeeded) {
        // The guard avoids finishing and relaunching when the store screen is already current.
        if (navigator.getCurrentScreen() != Screen.GOOGLE_PLAY) {
          if (context instanceof Activity) {
            ((Activity) context).finish();
          }
          // Passes the default game-over arguments, unlike the unsupported-device branch, which
          // passes its own store address.
          navigator.transitionTo(context, Screen.GOOGLE_PLAY, GameOverActivity.createDefaultArguments());
        }
        // Set whether or not a launch happened, because transitionTo does not change currentScreen
        // when it starts another activity.
        navigator.setCurrentScreen(Screen.GOOGLE_PLAY);
      }
      // HA Firmware update needed, and no updater is set up or running on either side.
      else if (ConnectionState.HaUpdateNeeded.equals(flowState) &&
          !isFindMeRequest &&
          FirmwareUpdater.getUpdater(Side.LEFT) == null &&
          FirmwareUpdater.getUpdater(Side.RIGHT) == null &&
          !FirmwareUpdater.isUpdateInProgress(Side.LEFT) &&
          !FirmwareUpdater.isUpdateInProgress(Side.RIGHT)) {
        // When the prompt is already current nothing happens; otherwise only a connection or home
        // activity context is finished, and any other context stays open.
        if (navigator.getCurrentScreen() != Screen.FIRMWARE_UPDATER_PROMPT) {
          if (context instanceof ConnectionActivity) {
            ((ConnectionActivity) context).finish();
          } else if (context instanceof HomeActivity) {
            ((HomeActivity) context).finish();
          }
          // The prompt is opened and recorded as current only when the initialization-failure
          // screen is not the current one.
          if (navigator.getCurrentScreen() != Screen.INITIALIZATION_FAILED) {
            navigator.navigateTo(context, Screen.FIRMWARE_UPDATER_PROMPT);
            navigator.setCurrentScreen(Screen.FIRMWARE_UPDATER_PROMPT);
          }
        }
      } else {
        // Reached for every other state, including a HaUpdateNeeded that failed the checks above
        // because of a find-me request or an existing updater; of the cases below, only CONNECTION
        // and SPLASH act on that state.
        switch (navigator.getCurrentScreen()) {
          // A broadcast that arrives while one of these screens is current does nothing; the plain
          // CONNECTION_GUIDE and FIND_MY_HA screens fall to default instead and do react to
          // NotConnected.
          case CONNECTION_GUIDE_FROM_CONNECTION_SCREEN:
          case FIND_MY_HA_FROM_CONNECTION_SCREEN:
          case INITIALIZATION_FAILED:
          case FIRMWARE_UPDATER_SUCCESS:
          case FIRMWARE_UPDATER:
            break;
          case CONNECTION:
          case SPLASH:
            // Example: on SPLASH with ConnectedAndInitialized and a ConnectionActivity context,
            // that activity is finished, HOME is marked current before navigateTo so the navigator
            // already reports HOME, and program counts are reported.
            if (ConnectionState.ConnectedAndInitialized.equals(flowState)) {
              // leave connection flow
              if (context instanceof ConnectionActivity) {
                ((ConnectionActivity) context).finish();
              }
              if (navigator.getCurrentScreen() != Screen.HOME) {
                navigator.setCurrentScreen(Screen.HOME);
                navigator.navigateTo(context, Screen.HOME);
                AnalyticsEvent.reportProgramCounts();
              }
            } else if (ConnectionState.HaUpdateNeeded.equals(flowState)) {
              if (context instanceof ConnectionActivity) {
                ((ConnectionActivity) context).finish();
              }
              if (navigator.getCurrentScreen() != Screen.FIRMWARE_UPDATER) {
                navigator.setCurrentScreen(Screen.FIRMWARE_UPDATER_PROMPT);
                navigator.navigateTo(context, Screen.FIRMWARE_UPDATER_PROMPT);
                AnalyticsEvent.reportProgramCounts();
              }
            } else if (ConnectionState.InitializationFailed.equals(flowState)) {
              // Only a ConnectionActivity context moves to the failure screen, and unlike the
              // other states here it is not finished first.
              if (context instanceof ConnectionActivity) {
                navigator.navigateTo(context, Screen.INITIALIZATION_FAILED);
              }
            }
            break;
          default:
            // For any other current screen, a lost connection returns to CONNECTION and finishes
            // the host when it is a BaseActivity; an initialization failure is acted on only from
            // HOME.
            if (ConnectionState.NotConnected.equals(flowState)) {
              finishBaseActivity(context);
              navigator.navigateTo(context, Screen.CONNECTION);
            } else if (ConnectionState.InitializationFailed.equals(flowState) && navigator.getCurrentScreen() == Screen.HOME) {
              finishBaseActivity(context);
              navigator.navigateTo(context, Screen.INITIALIZATION_FAILED);
            }
        }
      }
    } else {
      // set Googleplay store fragment. The app is aware of a HA that is not supported
      if (navigator.getCurrentScreen() != Screen.GOOGLE_PLAY) {
        if (context instanceof Activity) {
          ((Activity) context).finish();
        }
        // The address embeds the unsupported device's private label and model code;
        // createArguments carries it to the game-over activity opened for GOOGLE_PLAY.
        String url = String.format(Locale.US, "https://store-link.example/app-%s-%s-android",
            unsupportedDeviceModel.getPrivateLabel(),
            unsupportedDeviceModel.getModelCode());
        Bundle args = GameOverActivity.createArguments(url);
        navigator.transitionTo(context, Screen.GOOGLE_PLAY, args);
      }
      navigator.setCurrentScreen(Screen.GOOGLE_PLAY);
    }
  }

  /**
   * Finishes the context only when it is a BaseActivity; any other context is left as it is.
   */
  private void finishBaseActivity(@NonNull Context context) {
    if (context instanceof BaseActivity) {
      ((BaseActivity) context).finish();
    }
  }
}
