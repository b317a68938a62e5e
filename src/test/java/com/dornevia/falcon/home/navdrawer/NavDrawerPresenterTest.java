package com.dornevia.falcon.home.navdrawer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.dornevia.dua.R;
import com.dornevia.falcon.DorneviaApp;
import com.dornevia.falcon.connection.ConnectionActivity;
import com.dornevia.falcon.features.DemoHome;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavDrawerPresenterTest {

  /** In demo mode the drawer hides the Bluetooth entry; its exit entry leaves demo mode. */
  @Test
  public void exitDemoFromDrawer() throws Exception {
    Activity home = DemoHome.start();
    String rows = DemoHome.texts(home.findViewById(R.id.navDrawerRecyclerView));
    assertFalse(rows, rows.contains(home.getString(R.string.bt_more_menu)));

    Activity next = DemoHome.drawer(home, R.string.demo_mode_exit_short);
    assertTrue(next instanceof ConnectionActivity);
    assertTrue(home.isFinishing());
    assertFalse(DorneviaApp.getInstance().getHearingAidService().getHaDeviceService().isDemoMode());
  }
}
