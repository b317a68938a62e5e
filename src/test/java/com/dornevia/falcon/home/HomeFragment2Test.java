package com.dornevia.falcon.home;

import static com.dornevia.falcon.home.HomeActivityTest.openDemoHome;
import static com.dornevia.falcon.home.HomeActivityTest.service;
import static com.dornevia.falcon.home.HomeActivityTest.text;
import static org.junit.Assert.assertEquals;

import android.view.View;
import com.dornevia.dua.R;
import com.dornevia.falcon.AppHost;
import com.dornevia.falcon.DorneviaApp;
import com.dornevia.falcon.service.hearigaids.config.side.Side;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeFragment2Test {

  private static void press(HomeActivity home, int icon) {
    home.findViewById(R.id.volumeControl).findViewById(icon).performClick();
    AppHost.advance(100);
  }

  @Test
  public void splitLevelsKeepTheirGapClampedAtZeroAndShowTwoBadges() throws Exception {
    HomeActivity home = openDemoHome();
    // the aids set apart (as the left/right level screen does): left 3, right 1
    DorneviaApp.getInstance().getHearingAidService().getDeviceConnection()
        .updatePhase(Side.BOTH, 3, 1, true);
    AppHost.advance(3000);
    press(home, R.id.img_volumeHigh); // the louder side follows the slider, the other keeps the gap
    assertEquals(4, service().getVolume(Side.LEFT));
    assertEquals(2, service().getVolume(Side.RIGHT));
    assertEquals(View.GONE, home.findViewById(R.id.volume_center).getVisibility());
    // the badges face the user: the right-hand badge shows the left aid (1-based)
    assertEquals("5", text(home, R.id.volume_right));
    assertEquals("3", text(home, R.id.volume_left));
    for (int i = 0; i < 3; i++) {
      press(home, R.id.img_volumeLow);
    }
    assertEquals(1, service().getVolume(Side.LEFT));
    assertEquals(0, service().getVolume(Side.RIGHT)); // clamped: the gap shrinks to 1
  }
}
