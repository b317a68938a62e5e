/*
 * Enters demo mode through the connection screen twice: once under DebuggableApp and once under
 * the plain application. Home must show an options menu with developer items only in the
 * debuggable run. There, the program item moves the simulated aids to the next program, and the
 * developer options item opens FeaturesActivity.
 */
package com.dornevia.falcon.devmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Menu;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import com.dornevia.dua.R;
import com.dornevia.falcon.AppHost;
import com.dornevia.falcon.DebuggableApp;
import com.dornevia.falcon.connection.ConnectionActivityTest;
import com.dornevia.falcon.features.FeaturesActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** The developer menu on home in demo mode: there in a debuggable run, absent in a release run. */
@RunWith(RobolectricTestRunner.class)
public class DeveloperMenuTest {

  @Test
  @Config(application = DebuggableApp.class)
  public void debuggableRunShowsTheMenuAndItsItemsActOnTheSimulatedAids() throws Exception {
    Activity home = ConnectionActivityTest.enterDemoMode();
    TextView program = home.findViewById(R.id.program_title_text_view);
    assertEquals("Universal", program.getText().toString());

    Menu menu = Shadows.shadowOf(home).getOptionsMenu();
    // The program item switches the demo aids from Universal to the next program. The 1000 ms that
    // follow let the new title show.
    menu.performIdentifierAction(R.id.action_prog, 0);
    AppHost.advance(1000);
    assertEquals("Microphone + telecoil", program.getText().toString());

    menu.performIdentifierAction(R.id.action_dev_options, 0);
    // follow launches the activity that the menu item started.
    Activity devOptions = AppHost.follow(home);
    assertTrue(devOptions instanceof FeaturesActivity);
    assertTrue(devOptions.findViewById(R.id.setTime).isShown());
  }

  @Test
  public void releaseRunHasNoDeveloperMenu() throws Exception {
    AppCompatActivity home = (AppCompatActivity) ConnectionActivityTest.enterDemoMode();
    // The release run gives home no support action bar.
    assertNull(home.getSupportActionBar());
    // With no bar to host a menu, onCreateOptionsMenu is called directly on a new MenuBuilder.
    // Zero items means nothing was added.
    Menu menu = new MenuBuilder(home);
    home.onCreateOptionsMenu(menu);
    assertEquals(0, menu.size());
  }
}
