/*
 * Hosts the location primer screen while the app reports a pending state, and ties it to the
 * shared connection service. onCreate attaches a navigation handle for the requested screen, and
 * onStart pushes the current hearing-aid connection state. onResume and onPause register and
 * unregister both that handle and a local receiver for connection broadcasts. The back key does
 * nothing until acceptAndClose sets exitAllowed.
 */
package com.dornevia.falcon.locationprimer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.dornevia.falcon.BaseHearingAidActivity;
import com.dornevia.falcon.LifecycleListener;
import com.dornevia.falcon.ScreenView;
import com.dornevia.falcon.DorneviaApp;
import com.dornevia.falcon.controls.dialogs.DemoModeExitDialog;
import com.dornevia.falcon.feature.NavigationHandle;
import com.dornevia.falcon.feature.Screen;
import com.dornevia.falcon.service.hearigaids.HearingAidListeners;
import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState2;

public class LocationPrimerActivity extends BaseHearingAidActivity implements LifecycleListener, LocationPrimerView,
                                                                              HearingAidListeners.ConnectionStateListener {

    private ConnectionReceiver connectionReceiver;
    private NavigationHandle   presenter;
    private Screen             screen;
    /**
     * False until acceptAndClose runs; while false, onBackPressed ignores the back key entirely.
     */
    private boolean            exitAllowed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyFullscreenUi();
        final Intent intent = getIntent();
        // When the app is not pending, the activity closes at once, before any screen is read or a
        // navigation handle is attached.
        if (!DorneviaApp.getInstance().isPending()) {
            finish();
            return;
        }
        if (intent.hasExtra("ScreenExtra")) {
            // Screen.valueOf throws IllegalArgumentException for a name that is not a Screen
            // constant; without the extra, screen stays null.
            screen = Screen.valueOf(intent.getStringExtra("ScreenExtra"));
        }
        presenter = connectionService.attach((ScreenView) this, screen);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // getDeviceConnection returns null until the hearing-aid service has bound, and then the
        // initial state push is skipped.
        HearingAidListeners deviceConnection = getHearingAidService().getDeviceConnection();
        if (deviceConnection != null) {
            ConnectionState2 state = deviceConnection.getConnectionType();
            onConnectionStateChanged(screen, state);
            if (screen.connectionShouldBeEstablished()) {
                refreshFromService();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!DorneviaApp.getInstance().isPending()) {
            return;
        }
        connectionService.registerReceiver(presenter);
        connectionReceiver = new ConnectionReceiver();
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ActionConnected");
        // RECEIVER_NOT_EXPORTED means broadcasts from other apps do not reach this receiver.
        registerReceiver(connectionReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!DorneviaApp.getInstance().isPending()) {
            return;
        }
        connectionService.unregisterReceiver(presenter);
        unregisterReceiver(connectionReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        connectionService.detach(presenter);
    }

    @Override
    public void exitDemoMode() {
        getHearingAidService().getHaDeviceService().exitDemoMode();
    }

    @Override
    public void showExitDemoDialog() {
        showDialog(DemoModeExitDialog.newInstanceWithTarget(this));
    }

    @Override
    public void onConnectionStateReady(ConnectionState2 state) {
        connectionState2.set(state);
    }

    @Override
    public void onBackPressed() {
        // If goBack returns true, the connection service handled the back step; only false lets
        // the default handler finish the activity.
        if (exitAllowed && !connectionService.goBack(this)) {
            super.onBackPressed();
        }
    }

    @Override
    public void acceptAndClose() {
        exitAllowed = true;
        // The flag is set first so that this onBackPressed call is not swallowed.
        onBackPressed();
    }

    @Override
    public void showScreen(Screen screen) {
        // Writing the name back into the launch intent lets a later onCreate, which reads
        // ScreenExtra, restore this screen.
        getIntent().putExtra("ScreenExtra", screen.name());
        this.screen = screen;
    }

    class ConnectionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            final Bundle extras = intent.getExtras();
            // Broadcasts that lack the expected action, extras or state key are ignored, as are
            // states that fromString returns as null.
            if ("ActionConnected".equals(action) && extras != null && extras.containsKey("ExtraConnectionState")) {
            	ConnectionState2 connState = ConnectionState2.fromString(extras.getString("ExtraConnectionState"));
                if (connState != null) {
                    connectionState2.set(connState);
                }
            }
        }
    }
}
