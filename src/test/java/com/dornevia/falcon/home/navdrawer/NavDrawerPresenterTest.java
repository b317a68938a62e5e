/*
 * Opens home in demo mode or on the connected StandInHearingAids pair and works the navigation
 * drawer through DemoHome.drawer, which taps the row with a given string and returns the activity
 * that follows. One test leaves demo mode from the drawer; the other turns the aids' Bluetooth off
 * after a confirming dialog.
 */
package com.dornevia.falcon.home.navdrawer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import com.dornevia.dua.R;
import com.dornevia.falcon.AppHost;
import com.dornevia.falcon.DorneviaApp;
import com.dornevia.falcon.connection.ConnectionActivity;
import com.dornevia.falcon.controls.dialogs.BluetoothTurnOffDialog;
import com.dornevia.falcon.features.DemoHome;
import com.dornevia.falcon.service.hearigaids.HaDeviceService;
import com.dornevia.falcon.service.hearigaids.ble.StandInHearingAids;
import com.dornevia.falcon.service.hearigaids.config.side.Side;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NavDrawerPresenterTest {

  /** In demo mode the drawer hides the Bluetooth entry; its exit entry leaves demo mode. */
  @Test
  public void exitDemoFromDrawer() throws Exception {
    Activity home = DemoHome.start();
    // All texts under the drawer list as one String, which also serves as the failure message.
    String rows = DemoHome.texts(home.findViewById(R.id.navDrawerRecyclerView));
    assertFalse(rows, rows.contains(home.getString(R.string.bt_more_menu)));

    Activity next = DemoHome.drawer(home, R.string.demo_mode_exit_short);
    assertTrue(next instanceof ConnectionActivity);
    assertTrue(home.isFinishing());
    // Leaving demo mode must also clear the service's demo flag, not only change screens.
    assertFalse(DorneviaApp.getInstance().getHearingAidService().getHaDeviceService().isDemoMode());
  }

  /** Connected to the aids, the drawer's Bluetooth entry asks first, then turns the aids' Bluetooth off. */
  @Test
  public void bluetoothOffFromDrawer() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // The pair is installed before startConnected so that home is reached on the aids.
    StandInHearingAids.installPair(app);
    Activity home = DemoHome.startConnected();

    DemoHome.drawer(home, R.string.bt_more_menu);
    // The confirmation is a DialogFragment added under the tag dialog.
    DialogFragment asked = (DialogFragment) ((AppCompatActivity) home).getSupportFragmentManager()
        .findFragmentByTag("dialog");
    assertTrue(asked instanceof BluetoothTurnOffDialog);
    AlertDialog dialog = (AlertDialog) asked.getDialog();
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    AppHost.advance(1000);
    HaDeviceService service = DorneviaApp.getInstance().getHearingAidService().getHaDeviceService();
    // Turning the aids' Bluetooth off is expected to show in the service as both sides muted.
    assertTrue(service.isMuted(Side.LEFT) && service.isMuted(Side.RIGHT));
    // The wait text must appear among the texts under the window's decor view.
    assertTrue(DemoHome.texts(home.getWindow().getDecorView()).contains(home.getString(R.string.bt_toast_wait)));
  }
}
