/*
 * Checks which screen NavigationReceiver starts for each pair of current screen on the Navigator
 * and connection state in the broadcast. The started screen is read from the "ScreenExtra" of the
 * started intent. route sets the current screen, delivers the broadcast to the connection
 * activity, and takes the next started intent. That intent is removed as it is read, so each call
 * sees only the start it caused.
 */
package com.dornevia.falcon.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import com.dornevia.falcon.DorneviaApp;
import com.dornevia.falcon.connection.ConnectionActivityTest;
import com.dornevia.falcon.service.hearigaids.action.ConnectionAction;
import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState;
import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState2;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Where the connection-flow broadcast takes the user, by the screen shown and the state sent.
 * ConnectedAndInitialized to HOME runs in ConnectionActivityTest, from the demo aids.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationReceiverTest {

  /**
   * Field initializers run in order for each test instance. The app is launched and its service
   * bound before the Navigator is fetched below.
   */
  private final Activity connection = ConnectionActivityTest.launch();
  /**
   * The Navigator is got from the app as a system service, under its TAG.
   */
  private final Navigator navigator =
      (Navigator) DorneviaApp.getInstance().getSystemService(Navigator.TAG);

  @Test
  public void statesRouteByTheCurrentScreen() {
    assertEquals("FIRMWARE_UPDATER_PROMPT", route(Screen.SPLASH, ConnectionState.HaUpdateNeeded));
    assertEquals("INITIALIZATION_FAILED", route(Screen.CONNECTION, ConnectionState.InitializationFailed));
    assertEquals("GOOGLE_PLAY", route(Screen.CONNECTION, ConnectionState.AppUpdateNeeded));
    // null here means this state on this screen starts nothing.
    assertNull(route(Screen.CONNECTION, ConnectionState.NotConnected));
    assertNull(route(Screen.CONNECTION, ConnectionState.Connecting));
    // ConnectedAndInitialized also starts nothing while Find my hearing aids is open from the
    // connection screen.
    assertNull(route(Screen.FIND_MY_HA_FROM_CONNECTION_SCREEN, ConnectionState.ConnectedAndInitialized));
    assertNull(route(Screen.FIRMWARE_UPDATER, ConnectionState.NotConnected));
    navigator.setCurrentScreen(Screen.CONNECTION);
    // The action alone, with no ConnectionAction extras, must start no screen.
    new NavigationReceiver().onReceive(connection, new Intent("ActionConnected"));
    assertNull(shadowOf(connection).getNextStartedActivity());
  }

  /** Delivers the state on {@code current} as Android does; the screen started, or null. */
  private String route(Screen current, ConnectionState state) {
    navigator.setCurrentScreen(current);
    new NavigationReceiver().onReceive(connection, broadcast(state));
    // getNextStartedActivity removes the intent it returns, so earlier route calls cannot leak
    // into this one.
    Intent next = shadowOf(connection).getNextStartedActivity();
    return next == null ? null : next.getStringExtra("ScreenExtra");
  }

  /** The broadcast as the service's notifier sends it. */
  private static Intent broadcast(ConnectionState state) {
    // The state travels as the extras of a ConnectionAction built with a null first argument and
    // TwoOfTwo.
    return new Intent("ActionConnected")
        .putExtras(new ConnectionAction(null, ConnectionState2.TwoOfTwo, state).toBundle());
  }
}
