/*
 * Drives the left/right level screen in demo mode as a user would: it opens the sound menu, taps
 * the sound-level button, follows to the screen that starts, and drags the left SeekBar's thumb
 * one level with raw touch events. Volumes are read before the drag, so each check on the
 * service's per-side volumes and the left status text is relative to the starting levels.
 */
package com.dornevia.falcon.features.volume;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;
import com.dornevia.dua.R;
import com.dornevia.falcon.AppHost;
import com.dornevia.falcon.DorneviaApp;
import com.dornevia.falcon.features.DemoHome;
import com.dornevia.falcon.service.hearigaids.HaDeviceService;
import com.dornevia.falcon.service.hearigaids.config.side.Side;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RightLeftVolumePresenterTest {

  /** Dragging the left bar one step up raises the left aid's volume one step, not the right's. */
  @Test
  public void leftStepReachesLeftAid() throws Exception {
    Activity menu = DemoHome.soundMenu(DemoHome.start());
    menu.findViewById(R.id.btn_sound_level).performClick();
    AppHost.advance(1000);
    // follow returns the activity that the sound menu started after the tap and the 1000 ms
    // advance.
    Activity volume = AppHost.follow(menu);
    HaDeviceService service = DorneviaApp.getInstance().getHearingAidService().getHaDeviceService();
    int left = service.getVolume(Side.LEFT);
    int right = service.getVolume(Side.RIGHT);

    SeekBar bar = volume.findViewById(R.id.barLeft);
    Rect thumb = bar.getThumb().getBounds();
    // the user drags the thumb one step up
    float x = bar.getPaddingLeft() + thumb.exactCenterX();
    // Track width divided by max gives pixels per progress unit, and times 100 gives the drag
    // length the test expects to equal one level, e.g. a 400 px track with max 800 gives a 50 px
    // step.
    float step = (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 100f / bar.getMax();
    long now = SystemClock.uptimeMillis();
    bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, thumb.centerY(), 0));
    // Four moves 20 ms apart, a quarter step each, end on x + step before the up at 100 ms.
    for (int i = 1; i <= 4; i++) {
      bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * i, MotionEvent.ACTION_MOVE,
          x + step * i / 4, thumb.centerY(), 0));
    }
    bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x + step, thumb.centerY(), 0));
    // Looper time for the bar's change to reach the service before the volumes are read.
    AppHost.advance(1000);

    assertEquals(left + 1, service.getVolume(Side.LEFT));
    assertEquals(right, service.getVolume(Side.RIGHT));
    assertEquals(String.valueOf(left + 2), // shown as level + 1
        ((TextView) volume.findViewById(R.id.txt_barLeftStatus)).getText().toString());
  }
}
