package com.dornevia.falcon.controls.volumecontrol;

import static org.junit.Assert.assertEquals;

import android.util.AttributeSet;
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
      bar.onDecrease(seekBar); // the seek bar's call for a tap left of the thumb
    }
    for (int i = 0; i < 4; i++) {
      bar.onIncrease(seekBar);
    }
    assertEquals(List.of(0, 0, 0, 1, 2, 3, 3), reported);
    assertEquals(300, seekBar.getProgress());
  }
}
