package com.dornevia.falcon.features.equalizer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;
import com.dornevia.dua.R;
import com.dornevia.falcon.AppHost;
import com.dornevia.falcon.DorneviaApp;
import com.dornevia.falcon.features.DemoHome;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EqualizerControllerTest {

  /** A preset from the sound menu's equalizer reaches the aids' fine tuning and the bands. */
  @Test
  public void presetReachesAids() throws Exception {
    Activity menu = DemoHome.soundMenu(DemoHome.start());
    menu.findViewById(R.id.btn_equalizer).performClick();
    AppHost.advance(1000);
    Activity equalizer = AppHost.follow(menu);

    equalizer.findViewById(R.id.btn_preset2).performClick();
    AppHost.advance(1000);
    assertArrayEquals(new int[] {0, 3, 3}, DorneviaApp.getInstance().getHearingAidService()
        .getHaDeviceService().getSettings().getValues());
    assertEquals("0", ((TextView) equalizer.findViewById(R.id.txt_bar1Status)).getText().toString());
    assertEquals("+3", ((TextView) equalizer.findViewById(R.id.txt_bar3Status)).getText().toString());
  }
}
