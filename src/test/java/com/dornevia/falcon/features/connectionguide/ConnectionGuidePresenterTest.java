/*
 * Robolectric test that opens the connection guide from the demo home's drawer, checks that its
 * title and first step are among the visible texts, and checks that back finishes the screen.
 */
package com.dornevia.falcon.features.connectionguide;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.dornevia.dua.R;
import com.dornevia.falcon.features.DemoHome;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectionGuidePresenterTest {

  /** The connection guide from the drawer shows its steps; back goes home. */
  @Test
  public void guideShowsSteps() throws Exception {
    Activity home = DemoHome.start();
    Activity guide = DemoHome.drawer(home, R.string.general_connectionguide);
    String seen = DemoHome.texts(guide.getWindow().getDecorView());
    // The seen text is passed as the failure message, so a failing run shows what was on screen.
    assertTrue(seen, seen.contains(guide.getString(R.string.general_connectionguide))
        && seen.contains(guide.getString(R.string.connection_guide_step_1)));
    guide.onBackPressed();
    assertTrue(guide.isFinishing());
  }
}
