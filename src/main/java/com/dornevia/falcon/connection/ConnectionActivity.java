/*
 * Hosts the hearing-aid connection screen. It attaches a component for either the connection or
 * the splash screen, then waits for the hearing aid service to start before registering for state
 * and refresh callbacks and starting a device search with a 13 s timeout. States from the service
 * are written into the observable field returned by getConnectionState, which the view model
 * observes. timeoutActive keeps searches from overlapping: startTimeout sets it, and it is cleared
 * by the timeout runnable or by a NoHearingAids or ConnectedAndInitialized state. On destroy the
 * activity cancels the timeout, detaches the component and disconnects both sides if either side
 * is ready.
 */
package com.dornevia.falcon.connection;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;

import androidx.databinding.ObservableField;

import com.dornevia.android.util.log.LogDispatcher;
import com.dornevia.dua.R;
import com.dornevia.falcon.BaseActivity;
import com.dornevia.falcon.DorneviaApp;
import com.dornevia.falcon.analytics.AnalyticsEvent;
import com.dornevia.falcon.devmenu.DeveloperMenu;
import com.dornevia.falcon.feature.Screen;
import com.dornevia.falcon.service.hearigaids.HearingAidListeners;
import com.dornevia.falcon.service.hearigaids.ServiceLifecycle;
import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState;
import com.dornevia.falcon.service.hearigaids.config.side.Side;
import com.dornevia.falcon.service.hearigaids.firmware.FirmwareUpdater;

public class ConnectionActivity extends BaseActivity implements ConnectionView, HearingAidListeners.StateListener, HearingAidListeners.RefreshListener {

    private static final String TAG = "ConnectionActivity";

    /**
     * Fires 13 s after a search starts unless a Connecting state removes it first. It sets
     * NoHearingAids directly and does not pass through onConnectionFlowStateChanged.
     */
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            connectionState.set(ConnectionState.NoHearingAids);
            // Clearing the flag lets the next onResume or onRefresh start a fresh search.
            timeoutActive = false;
        }
    };

    /**
     * While true, startTimeout does nothing, so no second connect4 call or second timeout can be
     * queued.
     */
    private boolean timeoutActive = false;

    /**
     * Once the hearing aid service starts, this fetches its device connection and registers the
     * activity on it, which also begins the first search. It is added in both initialize and
     * onStart and removed in onStop.
     */
    private final ServiceLifecycle serviceLifecycle = new ServiceLifecycle() {
        @Override
        public void onStart() {
            hearingAidListeners = DorneviaApp.getInstance().getHearingAidService().getDeviceConnection();
            registerListeners(hearingAidListeners);
        }

        @Override
        public void onStop() {
            // Empty
        }
    };

    /**
     * Stays null until the service lifecycle's onStart runs. hasBondedDevice, onResume, onStop and
     * onRefresh all check it for null.
     */
    private HearingAidListeners hearingAidListeners;
    /**
     * Main-looper handler, so the timeout runnable runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public ObservableField<ConnectionState> getConnectionState() {
        return connectionState;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DorneviaApp.getInstance().setPending(true);

        if (DorneviaApp.getInstance().isReady()) {
            setTheme(R.style.AppTheme);
        }

        // Stops any firmware update left running on either side before the connection flow begins.
        // Each side's updater is null-checked first.
        if (FirmwareUpdater.getUpdater(Side.LEFT) != null) FirmwareUpdater.getUpdater(Side.LEFT).killUpdate();
        if (FirmwareUpdater.getUpdater(Side.RIGHT) != null) FirmwareUpdater.getUpdater(Side.RIGHT).killUpdate();
        // The flow starts from NotConnected, which the view model counts as an animating search
        // state.
        connectionState.set(ConnectionState.NotConnected);
        initialize();
    }

    private void initialize() {
        DorneviaApp.getInstance().getHearingAidService().addListener(serviceLifecycle);
        // Attaches to the connection screen when the app is active and to the splash screen
        // otherwise. The returned component is used later to register receivers and to detach.
        if (DorneviaApp.getInstance().isActive()) {
            component = connectionService.attach(this, Screen.CONNECTION);
        } else {
            component = connectionService.attach(this, Screen.SPLASH);
        }
    }

    private void registerListeners(final HearingAidListeners listeners) {
        listeners.addStateListener(this);
        listeners.addRefreshListener(this);
        // Registering always starts a search and its timeout, unless one is already active.
        startTimeout();
    }

    @Override
    protected void onResume() {
        // When the screen returns after the previous search ended, a new search starts. Before the
        // service has started, the search is left to the service callback.
        if (hearingAidListeners != null && !timeoutActive) {
            startTimeout();
        }
        super.onResume();
        // Paired with the unregister in onPause, so the receiver is only active while the screen
        // is resumed.
        connectionService.registerReceiver(component);
    }

    @Override
    protected void onPause() {
        super.onPause();
        connectionService.unregisterReceiver(component);
    }

    @Override
    protected void onStart() {
        super.onStart();
        DorneviaApp.getInstance().getHearingAidService().addListener(serviceLifecycle);
    }

    @Override
    protected void onStop() {
        // Unregisters only if registration happened. The reference itself stays set after stop.
        if (hearingAidListeners != null) {
            hearingAidListeners.removeRefreshListener(this);
            hearingAidListeners.removeStateListener(this);
        }
        DorneviaApp.getInstance().getHearingAidService().removeListener(serviceLifecycle);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Cancels a pending timeout so it cannot fire after the activity is destroyed.
        handler.removeCallbacks(timeoutRunnable);
        connectionService.detach(component);
        // Leaving this screen while either side is ready disconnects both sides.
        if (hasBondedDevice())
            disconnectBoth();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        if (DorneviaApp.getInstance().isReady()) {
            DeveloperMenu.createMenu(this, getMenuInflater(), menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDemoModeClicked() {
        // Demo mode is stored, the analytics event is sent, and then demo devices are started, in
        // that order.
        DorneviaApp.getInstance().getStorage().enableDemoMode();
        AnalyticsEvent.demoModeEntered().send();
        DorneviaApp.getInstance().getHearingAidService().getHaDeviceService().startDemoDevices();
    }

    @Override
    public void onConnectionGuideClicked() {
        connectionService.navigateTo(this, Screen.CONNECTION_GUIDE_FROM_CONNECTION_SCREEN);
    }

    @Override
    public void showScreen(Screen screen) {
        // Records the requested screen by its enum name in the intent's ScreenExtra extra; no
        // navigation happens here.
        getIntent().putExtra("ScreenExtra", screen.name());
    }

    @Override
    public void onFindMyHaClicked() {
        connectionService.navigateTo(this, Screen.FIND_MY_HA_FROM_CONNECTION_SCREEN);
    }

    @Override
    public void onInitializationFailed() {
        connectionService.navigateTo(this, Screen.INITIALIZATION_FAILED);
    }

    @Override
    public boolean hasBondedDevice() {
        // Listeners arrive only once the hearing aid service has started
        if (hearingAidListeners == null) {
            return false;
        }
        // Either side being ready is enough.
        return hearingAidListeners.isSideReady(Side.LEFT) || hearingAidListeners.isSideReady(Side.RIGHT);
    }

    @Override
    public void disconnectBoth() {
        // Requires the service to have started, because hearingAidListeners is used without a null
        // check. The callers shown check hasBondedDevice first, and it returns false while the
        // reference is null.
        hearingAidListeners.setSideState(Side.BOTH, false, false);
    }

    private void startTimeout() {
        // Example: if onResume and onRefresh both arrive during one search, the second call sees
        // the flag set and neither calls connect4 nor posts another timeout.
        if (!timeoutActive) {
            timeoutActive = true;
            DorneviaApp.getInstance().getHearingAidService().getHaDeviceService().connect4();
            // Each new search window calls connect4 on the device service and arms a 13000 ms
            // timeout.
            handler.postDelayed(timeoutRunnable, 13000);
        }
    }

    @Override
    public void onConnectionFlowStateChanged(final ConnectionState state) {
        LogDispatcher.debug(TAG, "onConnectionFlowStateChanged(" + state.name() + ")");
        // Setting the field notifies the view model's callback, which updates the status message.
        connectionState.set(state);
        // Besides the timeout, only NoHearingAids and ConnectedAndInitialized from the service clear timeoutActive.
        // Connecting cancels the timeout but keeps the flag set, so no new search starts during a
        // connection attempt.
        switch (state) {
            case NoHearingAids:
            case ConnectedAndInitialized:
                timeoutActive = false;
                break;
            case Connecting:
                handler.removeCallbacks(timeoutRunnable);
                break;
        }
    }

    @Override
    public void onRefresh() {
        LogDispatcher.debug(TAG, "onDeviceComReady()");
        // A refresh before the service has started reruns initialize, which re-adds the service
        // listener and attaches the component again. Once started, a refresh only starts a search
        // if none is active.
        if (hearingAidListeners == null) {
            initialize();
        } else {
            startTimeout();
        }
    }
}
