/*
 * Listens for "ActionConnected" broadcasts while the initialization failure screen is shown and
 * decides where the user goes next. onReceive reads two state names from the intent extras and
 * hands the parsed values to handleConnectionState. handleConnectionState also checks the hearing
 * aid service for a pending update, then calls back through SuccessfulUpdateListener to go home or
 * to the connection screen, or it stays put. The Navigator is looked up once, when the handler is
 * built, and is used to avoid navigating home twice.
 */
package com.dornevia.falcon.connection.initializationfailure

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.dornevia.android.util.log.LogDispatcher
import com.dornevia.falcon.DorneviaApp
import com.dornevia.falcon.analytics.AnalyticsEvent
import com.dornevia.falcon.feature.Navigator
import com.dornevia.falcon.feature.Screen
import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState
import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState2

/** Special connection handler for initialization failure connection screen.
 *
 */
class InitializationFailureConnectionHandler(
    private val successfulUpdateListener: SuccessfulUpdateListener
) : BroadcastReceiver() {
    private val navigator: Navigator

    init {
        // Looked up from the app's system services under Navigator.TAG; the cast throws if that
        // service is not a Navigator.
        navigator = DorneviaApp.getInstance().getSystemService(Navigator.TAG) as Navigator
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // Only broadcasts with this action and an "ExtraConnectionState" extra are handled. The
        // flow state comes from a separate extra, which is not checked and may be absent.
        if (intent != null && intent.action == "ActionConnected") {
            if (intent.hasExtra("ExtraConnectionState")) {
                val connectionFlowStateName =
                    intent.getStringExtra("ExtraConnectionFlowState")
                val connectionFlowState = ConnectionState.fromString(connectionFlowStateName)

                val connectionStateName =
                    intent.getStringExtra("ExtraConnectionState")
                val connectionState = ConnectionState2.fromString(connectionStateName)

                handleConnectionState(connectionState, connectionFlowState)
            }
        }
    }

    fun handleConnectionState(
        connectionState: ConnectionState2?,
        connectionFlowState: ConnectionState?
    ) {
        val dorneviaApp = DorneviaApp.getInstance()
        // A pending device update is treated as a corrupted device, and it blocks the move to the
        // home screen below.
        val hasCorruptedDevice = dorneviaApp.hearingAidService.haDeviceService.hasPendingUpdate()

        LogDispatcher.debug(
            LOG_TAG, "handleInitializationFailure() | ConnectionFlowState = " +
                    "${connectionFlowState?.name}" +
                    "; connectionState = ${connectionState?.name}; hasCorruptedDevice = $hasCorruptedDevice;"
        )

        // These five flow states leave the user on the current screen. ConnectedAndInitialized may
        // lead home. Any other value, including null, falls through to the connection screen.
        when (connectionFlowState) {
            ConnectionState.InitializationFailed,
            ConnectionState.HaUpdateNeeded,
            ConnectionState.Connected,
            ConnectionState.AttemptingToConnect,
            ConnectionState.Connecting -> {
                LogDispatcher.debug(LOG_TAG, "handleInitializationFailure() | DO NOTHING")
                return
            }
            ConnectionState.ConnectedAndInitialized -> {
                // The user goes home only when the link is not Disconnected and no update is
                // pending. For example, Connected with a pending update takes the else branch and
                // stays put.
                if (connectionState != ConnectionState2.Disconnected && !hasCorruptedDevice) {
                    LogDispatcher.debug(
                        LOG_TAG,
                        "handleInitializationFailure() | ConnectedAndInitialized, but I'll go HOME!"
                    )
                    // Checking the current screen keeps a repeated broadcast from navigating home
                    // again and from reporting program counts twice.
                    if (navigator.currentScreen != Screen.HOME) {
                        successfulUpdateListener.navigateToHomeScreen()
                        AnalyticsEvent.reportProgramCounts()
                    }
                    return
                } else {
                    LogDispatcher.debug(
                        LOG_TAG,
                        "handleInitializationFailure() | ConnectedAndInitialized, I can't go HOME, I have hasCorruptedDevice!"
                    )
                    return
                }
            }
            else -> {
            }
        }
        // Reached only from the when's else branch, because every other branch returns.
        successfulUpdateListener.navigateToConnectionScreen()
    }

    /**
     * Interface used to inform about successful update of the HA.
     */
    interface SuccessfulUpdateListener {
        /**
         * Navigates to home screen.
         */
        fun navigateToHomeScreen()

        /**
         * Navigates to connection screen.
         */
        fun navigateToConnectionScreen()
    }

    companion object {
        private val LOG_TAG = InitializationFailureConnectionHandler::class.simpleName
    }
}
