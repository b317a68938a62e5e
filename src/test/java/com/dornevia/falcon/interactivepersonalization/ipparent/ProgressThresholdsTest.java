/*
 * Checks how ProgressThresholds maps a progress percentage to a progress-screen string and when it
 * asks for the progress prompt.
 */
package com.dornevia.falcon.interactivepersonalization.ipparent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dornevia.dua.R;
import org.junit.Test;

public class ProgressThresholdsTest {
  private final ProgressThresholds thresholds = new ProgressThresholds();

  @Test
  public void eachQuarterHasItsText() {
    // Boundaries checked: 24.9 is still start, 25 is good, 74.9 is great, 99.9 is almost, and 100
    // is done.
    assertEquals(R.string.ssl_progress_screen_start, thresholds.textForProgress(24.9));
    assertEquals(R.string.ssl_progress_screen_good, thresholds.textForProgress(25));
    assertEquals(R.string.ssl_progress_screen_great, thresholds.textForProgress(74.9));
    assertEquals(R.string.ssl_progress_screen_almost, thresholds.textForProgress(99.9));
    assertEquals(R.string.ssl_progress_screen_done, thresholds.textForProgress(100));
  }

  @Test
  public void promptsOncePerThresholdAndAlwaysAtTheEnds() {
    // The calls run in ascending order on one instance. 0 prompts, 12.5 does not, 29.2 does as the
    // first value past 25, and 33.3 does not. 50 and 75.1 do, 87.5 does not, and 100 prompts even
    // when asked twice.
    assertTrue(thresholds.shouldShowProgressPrompt(0));
    assertFalse(thresholds.shouldShowProgressPrompt(12.5));
    assertTrue(thresholds.shouldShowProgressPrompt(29.2));
    assertFalse(thresholds.shouldShowProgressPrompt(33.3));
    assertTrue(thresholds.shouldShowProgressPrompt(50));
    assertTrue(thresholds.shouldShowProgressPrompt(75.1));
    assertFalse(thresholds.shouldShowProgressPrompt(87.5));
    assertTrue(thresholds.shouldShowProgressPrompt(100));
    assertTrue(thresholds.shouldShowProgressPrompt(100));
  }
}
