/*
 * Robolectric test, run with native graphics so views really draw, that picks preset 2 in the
 * sound menu's equalizer. It checks the values the aid service received and the band labels. It
 * then renders the curve view into a bitmap and checks that each band's seek-bar thumb lies on the
 * drawn line.
 */
package com.dornevia.falcon.features.equalizer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.widget.SeekBar;
import android.widget.TextView;
import com.dornevia.dua.R;
import com.dornevia.falcon.AppHost;
import com.dornevia.falcon.DorneviaApp;
import com.dornevia.falcon.features.DemoHome;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // draws the curve for real
public class EqualizerControllerTest {

  /** A preset from the sound menu's equalizer reaches the aids, the bands and the curve. */
  @Test
  public void presetReachesAids() throws Exception {
    Activity menu = DemoHome.soundMenu(DemoHome.start());
    menu.findViewById(R.id.btn_equalizer).performClick();
    AppHost.advance(1000);
    Activity equalizer = AppHost.follow(menu);

    equalizer.findViewById(R.id.btn_preset2).performClick();
    AppHost.advance(1000);
    // There is one value per band; preset 2 sets them to 0, 3 and 3, which matches the labels of
    // bar 1 and bar 3.
    assertArrayEquals(new int[] {0, 3, 3}, DorneviaApp.getInstance().getHearingAidService()
        .getHaDeviceService().getSettings().getValues());
    assertEquals("0", ((TextView) equalizer.findViewById(R.id.txt_bar1Status)).getText().toString());
    assertEquals("+3", ((TextView) equalizer.findViewById(R.id.txt_bar3Status)).getText().toString());
    assertThumbsOnCurve(equalizer);
  }

  /** Each band's thumb, where the seek bar draws it, sits on the curve's line. */
  private static void assertThumbsOnCurve(Activity equalizer) {
    android.view.View curve = equalizer.findViewById(R.id.view_equalizer);
    // An ARGB_8888 bitmap keeps each pixel's alpha, which the line search below relies on.
    Bitmap drawn = Bitmap.createBitmap(curve.getWidth(), curve.getHeight(), Bitmap.Config.ARGB_8888);
    curve.draw(new Canvas(drawn));
    Matrix windowToCurve = new Matrix();
    curve.transformMatrixToGlobal(windowToCurve);
    // transformMatrixToGlobal maps curve coordinates to window coordinates. Inverting it in place
    // gives the mapping from window to curve, so each thumb centre can be moved into the curve's
    // pixels.
    windowToCurve.invert(windowToCurve);
    for (int id : new int[] {R.id.bar1, R.id.bar2, R.id.bar3}) {
      SeekBar bar = equalizer.findViewById(id);
      Rect thumb = bar.getThumb().getBounds();
      // Thumb bounds are measured from the track, which starts at paddingLeft, with the thumb
      // shifted left by thumbOffset. For example, padding 16, offset 8 and a bounds centre of 40
      // give x = 48 in the bar's own coordinates.
      float[] centre = {bar.getPaddingLeft() - bar.getThumbOffset() + thumb.exactCenterX(),
          bar.getPaddingTop() + thumb.exactCenterY()};
      Matrix barToWindow = new Matrix();
      bar.transformMatrixToGlobal(barToWindow);
      barToWindow.mapPoints(centre);
      windowToCurve.mapPoints(centre);
      // The line is opaque; the fill beneath it is not.
      float rows = 0;
      int count = 0;
      for (int y = 0; y < drawn.getHeight(); y++) {
        if (Color.alpha(drawn.getPixel(Math.round(centre[0]), y)) == 255) {
          rows += y;
          count++;
        }
      }
      // The mean of the opaque rows in the thumb's column must lie within 2 px of the thumb's y;
      // rows 99 to 101, for example, give 100. If no row is opaque, count is 0 and the mean is
      // NaN, which fails the assert.
      assertEquals("thumb of bar " + id, centre[1], rows / count, 2f);
    }
  }
}
