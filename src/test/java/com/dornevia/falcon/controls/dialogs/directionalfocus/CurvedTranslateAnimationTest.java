/*
 * Samples a CurvedTranslateAnimation halfway through its run with a linear interpolator. It checks
 * that the move from (0, 0) to (100, 40) bends toward the corner point picked by setVerticalFirst.
 */
package com.dornevia.falcon.controls.dialogs.directionalfocus;

import static org.junit.Assert.assertEquals;

import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CurvedTranslateAnimationTest {

  /** Position halfway along a move from (0, 0) to (100, 40). */
  private static float[] halfway(boolean verticalFirst) {
    CurvedTranslateAnimation animation = new CurvedTranslateAnimation(0, 100, 0, 40);
    animation.setVerticalFirst(verticalFirst);
    animation.setDuration(1000);
    animation.setInterpolator(new LinearInterpolator());
    animation.initialize(10, 10, 200, 200);
    animation.setStartTime(0);
    Transformation transformation = new Transformation();
    // At 500 of 1000 ms, the linear interpolator gives progress 0.5. The expected values fit a
    // quadratic curve: a quarter of the start, plus half of the control point, plus a quarter of
    // the end. For example, x = 0 + 50 + 25 = 75 with control (100, 0).
    animation.getTransformation(500, transformation);
    float[] values = new float[9];
    transformation.getMatrix().getValues(values);
    // Indices 2 and 5 of the 3x3 matrix values are the x and y translation.
    return new float[] {values[2], values[5]};
  }

  @Test
  public void arcBendsThroughTheControlPointOfItsDirection() {
    // control (toX, fromY) = (100, 0): x runs ahead, y lags
    float[] horizontal = halfway(true);
    assertEquals(75, horizontal[0], 0.5);
    assertEquals(10, horizontal[1], 0.5);
    // control (fromX, toY) = (0, 40): y runs ahead, x lags
    float[] vertical = halfway(false);
    assertEquals(25, vertical[0], 0.5);
    assertEquals(30, vertical[1], 0.5);
  }
}
