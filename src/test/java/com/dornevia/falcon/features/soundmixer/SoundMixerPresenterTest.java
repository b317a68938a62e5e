/*
 * Robolectric test that selects the microphone + telecoil program on the demo home and opens the
 * sound mixer from the sound menu. It drags the mixer's seek bar to the far right with raw touch
 * events, then checks the levels of both aids.
 */
package com.dornevia.falcon.features.soundmixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;
import com.dornevia.dua.R;
import com.dornevia.falcon.AppHost;
import com.dornevia.falcon.DorneviaApp;
import com.dornevia.falcon.features.DemoHome;
import com.dornevia.falcon.service.hearigaids.model.HearingAidDevice;
import com.dornevia.falcon.service.hearigaids.config.side.Side;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SoundMixerPresenterTest {

  /** Microphone + telecoil: the mixer dragged fully to the streamed sound reaches both aids. */
  @Test
  public void mixerToStreamReachesAids() throws Exception {
    Activity home = DemoHome.start();
    DemoHome.tapRow(home.findViewById(R.id.program_selector), "Microphone + telecoil");
    Activity menu = DemoHome.soundMenu(home);
    // performClick works even on a hidden view, so the test first asserts that the mixer button is
    // actually on screen for this program.
    assertTrue(menu.findViewById(R.id.btn_sound_mixer).isShown());
    menu.findViewById(R.id.btn_sound_mixer).performClick();
    AppHost.advance(1000);
    Activity mixer = AppHost.follow(menu);

    SeekBar bar = mixer.findViewById(R.id.sb_sound_mixer);
    float y = bar.getHeight() / 2f;
    long now = SystemClock.uptimeMillis();
    // The touches go straight to the bar at mid height. The drag goes down at the centre, then
    // moves and lifts at width - 1, the last pixel inside the bar, so it ends at the right end.
    bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
    bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, bar.getWidth() - 1, y, 0));
    bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, bar.getWidth() - 1, y, 0));
    AppHost.advance(1000);

    for (Side side : new Side[] {Side.LEFT, Side.RIGHT}) {
      HearingAidDevice aid = DorneviaApp.getInstance().getHearingAidService().getHaDeviceService().getDevice(side);
      // Fully toward the stream, each aid's sound-in level is one below its configured volume, and
      // its microphone level is 0. A configured volume of 10, for example, gives 9.
      assertEquals(aid.getConfig().getSoundInVolume() - 1, aid.getData().getSoundInVolumeLevel());
      assertEquals(0, aid.getData().getMicVolumeLevel());
    }
  }
}
