/*
 * Turns hearing-aid connection broadcasts into screen navigation during a firmware update.
 * onReceive unpacks two states from the intent and passes them to onConnectionChanged. That method
 * informs the listener, then either shows the error screen or runs handleTransition against the
 * previous state kept in lastState, before choosing between the home and connection screens.
 * shouldGoHome and checkOtherSideReady read the shared update progress in FirmwareUpdater and
 * FirmwarePhaseManager and the devices held by the device service. Their answers therefore change
 * as updates start, advance or are cleared.
 */
package com.dornevia.falcon.firmwareupdater;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dornevia.android.util.log.LogDispatcher;
import com.dornevia.falcon.DorneviaApp;
import com.dornevia.falcon.feature.Navigator;
import com.dornevia.falcon.feature.Screen;
import com.dornevia.falcon.service.firmwareupdater.DeviceUpdater;
import com.dornevia.falcon.service.hearigaids.FirmwarePhaseManager;
import com.dornevia.falcon.service.hearigaids.HaDeviceService;
import com.dornevia.falcon.service.hearigaids.HearingAidListeners;
import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState;
import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState2;
import com.dornevia.falcon.service.hearigaids.config.side.Side;
import com.dornevia.falcon.service.hearigaids.model.HearingAidDevice;
import com.dornevia.falcon.service.hearigaids.firmware.FirmwareUpdater;
import com.dornevia.falcon.service.hearigaids.pairing.DeviceUtils;

import java.util.Collection;

public class ConnectionStateReceiver extends BroadcastReceiver {

    private static final String TAG = "a";

    private final HaDeviceService deviceService;
    private final HearingAidListeners.ConnectionStateListener listener;
    private final FirmwareUpdateNavigator navigator;
    private final Navigator firmwareService;

    /**
     * Previous connection type, which handleTransition compares against the new one; it is
     * replaced only on the non-failure path, so a failed initialization leaves it as it was.
     */
    private ConnectionState2 lastState;

    public interface FirmwareUpdateNavigator {
        void showSideHome(Side side);
        void showSideConnection(final Side side);
        void showHomeScreen();
        void showConnectionScreen();
        void showErrorScreen();
    }

    /**
     * The given state seeds lastState, so the first broadcast is treated as a transition from it.
     * The navigator and device services are looked up from the application singleton here, so the
     * application must be set up before construction.
     */
    public ConnectionStateReceiver(HearingAidListeners.ConnectionStateListener listener, FirmwareUpdateNavigator navigator, ConnectionState2 state) {
        this.listener = listener;
        this.navigator = navigator;
        this.lastState = state;
        this.firmwareService = (Navigator) DorneviaApp.getInstance().getSystemService(Navigator.TAG);
        this.deviceService = DorneviaApp.getInstance().getHearingAidService().getHaDeviceService();
    }


    @Override
    public void onReceive(Context context, Intent intent) {
      // Only the connected action carrying a connection-state extra is handled; the flow-state
      // extra supplies the ConnectionState value, and both strings go through the fromString
      // methods.
      if ("ActionConnected".equals(intent.getAction()) &&
              intent.hasExtra("ExtraConnectionState")) {
          ConnectionState connectionState = ConnectionState.fromString(intent.getStringExtra("ExtraConnectionFlowState"));
          ConnectionState2 connectionType = ConnectionState2.fromString(intent.getStringExtra("ExtraConnectionState"));
          onConnectionChanged(connectionType, connectionState);
      }
    }

    /**
     * The listener hears every new connection type before any navigation. On InitializationFailed
     * the failing side's home view is shown, then the error screen, and lastState is not touched.
     */
    public void onConnectionChanged(ConnectionState2 connectionType, ConnectionState connectionState) {
        LogDispatcher.verbose(TAG, "onReceive(" + connectionType + "," + connectionState + ")");
        listener.onConnectionStateReady(connectionType);
        if(connectionState.equals(ConnectionState.InitializationFailed)) {
            notifySideChange(connectionType);
            navigator.showErrorScreen();
        } else {
            // Computed before handleTransition, so it reflects update progress before
            // checkOtherSideReady can clear a side's updater and phase index.
            boolean shouldGoHome = shouldGoHome(connectionType, connectionState);
            handleTransition(connectionType);
            // Set only after handleTransition, which needs the old value to tell, for example,
            // TwoOfTwo to LeftOfTwo apart from Disconnected to LeftOfTwo.
            lastState = connectionType;
            // Home takes precedence over the connection screen; when neither applies, only the
            // side views chosen in handleTransition remain.
            if (shouldGoHome) {
                LogDispatcher.verbose(TAG, "onReceive(" + connectionType + "," + connectionState + ") -> GO TO HOME SCREEN");
                navigator.showHomeScreen();
            } else if (shouldShowConnection(connectionType)) {
                LogDispatcher.verbose(TAG, "onReceive(" + connectionType + "," + connectionState + ") -> GO TO CONNECTION SCREEN");
                navigator.showConnectionScreen();
            }
        }
    }

    /**
     * Maps a one-sided connection type to that side's home view; TwoOfTwo and Disconnected show
     * nothing.
     */
    private void notifySideChange(ConnectionState2 connectionType) {
        if(connectionType == ConnectionState2.LeftOfOne ||
                connectionType == ConnectionState2.LeftOfTwo) {
            navigator.showSideHome(Side.LEFT);
        } else if(connectionType == ConnectionState2.RightOfOne ||
                connectionType == ConnectionState2.RightOfTwo) {
            navigator.showSideHome(Side.RIGHT);
        }
    }

    /**
     * Picks a side view from the pair of old and new state. Example: lastState TwoOfTwo and new
     * LeftOfTwo means the right aid dropped, so the right side's home is shown and
     * checkOtherSideReady(RIGHT) may abandon the right update. Disconnected followed by LeftOfOne
     * shows the left connection view. Pairs not listed, such as LeftOfOne after TwoOfTwo, change
     * nothing.
     */
    private void handleTransition(ConnectionState2 connectionType) {
        switch(connectionType) {
            case LeftOfTwo:
                if(lastState == ConnectionState2.TwoOfTwo) {
                    navigator.showSideHome(Side.RIGHT);
                    checkOtherSideReady(Side.RIGHT);
                } else if(lastState == ConnectionState2.Disconnected)
                    navigator.showSideConnection(Side.LEFT);
                break;
            case RightOfTwo:
                if(lastState == ConnectionState2.TwoOfTwo) {
                    navigator.showSideHome(Side.LEFT);
                    checkOtherSideReady(Side.LEFT);
                } else if(lastState == ConnectionState2.Disconnected)
                    navigator.showSideConnection(Side.RIGHT);
                break;
            case LeftOfOne:
                if(lastState == ConnectionState2.Disconnected)
                    navigator.showSideConnection(Side.LEFT);
                break;
            case RightOfOne:
                if(lastState == ConnectionState2.Disconnected)
                    navigator.showSideConnection(Side.RIGHT);
                break;
            case Disconnected:
                if(lastState == ConnectionState2.LeftOfOne ||
                        lastState == ConnectionState2.LeftOfTwo)
                    navigator.showSideHome(Side.LEFT);
                else if(lastState == ConnectionState2.RightOfOne ||
                        lastState == ConnectionState2.RightOfTwo)
                    navigator.showSideHome(Side.RIGHT);
                break;
            // Gaining the second aid shows the connection view of the side that just joined: after
            // LeftOfTwo the right side, after RightOfTwo the left.
            case TwoOfTwo:
                if(lastState == ConnectionState2.LeftOfTwo) {
                    navigator.showSideConnection(Side.RIGHT);
                } else if(lastState == ConnectionState2.RightOfTwo) {
                    navigator.showSideConnection(Side.LEFT);
                }
                break;
        }
    }

    /**
     * The side passed in is the one that dropped. Nothing happens while any side is ready, or
     * while the updater screen is current with an update running on either side. Otherwise, if the
     * remaining side's device is active and needs no update, the dropped side's updater and phase
     * index are cleared and the home screen is shown.
     */
    private void checkOtherSideReady(Side side) {
        boolean isRightUpdating = FirmwareUpdater.isUpdateInProgress(Side.RIGHT);
        boolean isLeftUpdating = FirmwareUpdater.isUpdateInProgress(Side.LEFT);
        boolean isInFirmwareUpdate = firmwareService.getCurrentScreen() == Screen.FIRMWARE_UPDATER && (isRightUpdating || isLeftUpdating);
        if(!FirmwarePhaseManager.isAnySideReady() && !isInFirmwareUpdate) {
            Side otherSide = Side.getOtherSide(side);
            HearingAidDevice otherDevice = deviceService.getDevice(otherSide);
            boolean otherDeviceStillTrying = DeviceUtils.isActive(otherDevice) && !DeviceUpdater.companion.isDeviceUpdateRequired(otherDevice);
            if (otherDeviceStillTrying) {
                FirmwareUpdater.clearUpdater(side);
                FirmwarePhaseManager.resetPhaseIndex(side);
                navigator.showHomeScreen();
            }
        }
    }

    /**
     * Static, and fetches the device service itself. For a one-sided type, that side's device must
     * be active and need no update, and the opposite side must not be in the prompt. For TwoOfTwo,
     * every known device must pass and neither side may be in the prompt. Example: LeftOfTwo,
     * connected and initialized, left device fine, right side at phase 2 of 3 gives false.
     * Disconnected, or TwoOfTwo with no devices, reduces to whether the state is
     * ConnectedAndInitialized.
     */
    public static boolean shouldGoHome(ConnectionState2 connectionType, ConnectionState connectionState) {
        HaDeviceService deviceService = DorneviaApp.getInstance().getHearingAidService().getHaDeviceService();
        Collection<HearingAidDevice> devices = deviceService.getDevices();
        // A side counts as in the prompt while its update is in progress and its phase index is at
        // most its phase count; index 2 of 3 is in, index 4 of 3 is not.
        boolean isRightInPrompt = (FirmwareUpdater.isUpdateInProgress(Side.RIGHT) && FirmwarePhaseManager.getPhaseIndex(Side.RIGHT) <= FirmwarePhaseManager.getPhaseCount(Side.RIGHT));
        boolean isLeftInPrompt = (FirmwareUpdater.isUpdateInProgress(Side.LEFT) && FirmwarePhaseManager.getPhaseIndex(Side.LEFT) <= FirmwarePhaseManager.getPhaseCount(Side.LEFT));
        boolean isConnected = ConnectionState.ConnectedAndInitialized.equals(connectionState);
        switch(connectionType) {
            case LeftOfOne:
            case LeftOfTwo:
                if(!isConnected || !DeviceUtils.isActive(deviceService.getDevice(Side.LEFT)) ||
                        DeviceUpdater.companion.isDeviceUpdateRequired(deviceService.getDevice(Side.LEFT)) ||
                        isRightInPrompt) {
                    return false;
                }
                break;
            case RightOfOne:
            case RightOfTwo:
                if(!isConnected || !DeviceUtils.isActive(deviceService.getDevice(Side.RIGHT)) ||
                        DeviceUpdater.companion.isDeviceUpdateRequired(deviceService.getDevice(Side.RIGHT)) ||
                        isLeftInPrompt) {
                    return false;
                }
                break;
            case TwoOfTwo:
                for(HearingAidDevice device : devices) {
                    if(!(isConnected && ConnectionState.ConnectedAndInitialized.equals(connectionState)) ||
                            !DeviceUtils.isActive(device) ||
                            DeviceUpdater.companion.isDeviceUpdateRequired(device) ||
                            isRightInPrompt ||
                            isLeftInPrompt) {
                        return false;
                    }
                }
                break;
        }
        return isConnected;
    }

    /**
     * True only for Disconnected while no update is in progress on either side and no side is
     * ready; unlike shouldGoHome, any running update blocks it whatever its phase.
     */
    public static boolean shouldShowConnection(ConnectionState2 connectionType) {
        boolean isRightInPrompt = FirmwareUpdater.isUpdateInProgress(Side.RIGHT);
        boolean isLeftInPrompt = FirmwareUpdater.isUpdateInProgress(Side.LEFT);
        return connectionType == ConnectionState2.Disconnected &&
                !isRightInPrompt &&
                !isLeftInPrompt &&
                !FirmwarePhaseManager.isAnySideReady();
    }
}
