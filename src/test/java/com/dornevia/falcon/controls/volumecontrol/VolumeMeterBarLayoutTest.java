/*
 * Tests VolumeMeterBarLayout with its inner VolumeControlSeekBar and its listener. The first test
 * steps the volume past both ends of its range. The other two check that a volume pushed in
 * through updateVolume is shown after a cancelled icon press or a tap on the thumb. Every bar
 * starts at volume 1 of a maximum of 3, set through XML attributes. Progress is 100 per volume
 * step, so volume 2 shows as 200.
 */
package com.dornevia.falcon.controls.volumecontrol;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import com.dornevia.dua.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VolumeMeterBarLayoutTest {

  @Test
  public void tapBesideTheThumbStaysWithinZeroAndMax() {
    AttributeSet attrs = Robolectric.buildAttributeSet()
        .addAttribute(R.attr.vmbVolume, "1").addAttribute(R.attr.vmbVolumeMax, "3").build();
    VolumeMeterBarLayout bar = new VolumeMeterBarLayout(RuntimeEnvironment.getApplication(), attrs);
    List<Integer> reported = new ArrayList<>();
    bar.setVolumeMeterChangeListener(new VolumeMeterListener() {
      @Override public void onVolumeChanged(int volume, boolean fromUser) { reported.add(volume); }
      @Override public void onTap() {}
    });
    VolumeControlSeekBar seekBar = bar.findViewById(R.id.volumeControlSeekbar);
    for (int i = 0; i < 3; i++) {
      // Starting from 1, three decreases report 0, 0 and 0. The listener is called even when the
      // volume is already at the bottom and stays there.
      bar.onDecrease(seekBar); // the seek bar's call for a tap left of the thumb
    }
    for (int i = 0; i < 4; i++) {
      // Four increases from 0 report 1, 2, 3 and 3, stopping at the maximum of 3.
      bar.onIncrease(seekBar);
    }
    assertEquals(List.of(0, 0, 0, 1, 2, 3, 3), reported);
    // 300 is the maximum volume 3 times 100.
    assertEquals(300, seekBar.getProgress());
  }

  /** A press on a volume icon that a parent takes over (no click) leaves the aids' volume shown. */
  @Test
  public void volumeFromTheAidsShowsAfterACancelledIconPress() {
    AttributeSet attrs = Robolectric.buildAttributeSet()
        .addAttribute(R.attr.vmbVolume, "1").addAttribute(R.attr.vmbVolumeMax, "3").build();
    VolumeMeterBarLayout bar = new VolumeMeterBarLayout(RuntimeEnvironment.getApplication(), attrs);
    // The bar is placed in an activity's content, so it sits in a window before touches are
    // dispatched.
    Robolectric.buildActivity(Activity.class).setup().get().setContentView(bar);
    View highIcon = bar.findViewById(R.id.img_volumeHigh);
    long now = SystemClock.uptimeMillis();
    highIcon.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
    // ACTION_CANCEL instead of UP is what the icon receives when a parent takes over the gesture,
    // so no click follows.
    highIcon.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_CANCEL, 5, 5, 0));
    // The check shows that the cancelled press does not stop a later volume from the aids being
    // shown.
    bar.updateVolume(2);
    assertEquals(200, ((VolumeControlSeekBar) bar.findViewById(R.id.volumeControlSeekbar)).getProgress());
  }

  /** A tap on the thumb (press and release without moving) leaves the aids' volume shown. */
  @Test
  public void volumeFromTheAidsShowsAfterATapOnTheThumb() {
    AttributeSet attrs = Robolectric.buildAttributeSet()
        .addAttribute(R.attr.vmbVolume, "1").addAttribute(R.attr.vmbVolumeMax, "3").build();
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    // The theme is applied before the bar is created, so the seek bar is built with the app's
    // thumb drawable.
    activity.setTheme(R.style.AppTheme_NoActionBar); // the app's seek bar thumb
    VolumeMeterBarLayout bar = new VolumeMeterBarLayout(activity, attrs);
    activity.setContentView(bar);
    // Running the looper lets layout happen, so the thumb has bounds before they are read.
    shadowOf(Looper.getMainLooper()).idle();
    VolumeControlSeekBar seekBar = bar.findViewById(R.id.volumeControlSeekbar);
    float x = seekBar.getThumb().getBounds().exactCenterX(); // on the thumb
    float y = seekBar.getThumb().getBounds().exactCenterY();
    long now = SystemClock.uptimeMillis();
    // The touch goes straight to the seek bar, so the thumb's bounds serve as the seek bar's own
    // coordinates.
    seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    bar.updateVolume(2);
    assertEquals(200, seekBar.getProgress());
  }
}
