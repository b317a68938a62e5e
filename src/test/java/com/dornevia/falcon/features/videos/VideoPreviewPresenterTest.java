/*
 * Robolectric test of the video guides opened from the drawer. A guide opens its preview in the
 * same activity, which switches the ScreenExtra from VIDEO_GUIDES to VIDEO_PREVIEW. Back first
 * returns to the list and only then finishes.
 */
package com.dornevia.falcon.features.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.VideoView;
import com.dornevia.dua.R;
import com.dornevia.falcon.AppHost;
import com.dornevia.falcon.features.DemoHome;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoPreviewPresenterTest {

  /** Video guides: a guide opens its preview in place; back returns to the list, then home. */
  @Test
  public void guideOpensPreviewAndBack() throws Exception {
    Activity home = DemoHome.start();
    Activity guides = DemoHome.drawer(home, R.string.general_videoguides);
    assertTrue(DemoHome.texts(guides.getWindow().getDecorView()).contains("00:12"));

    guides.findViewById(R.id.layout_video_two).performClick();
    AppHost.advance(500);
    // follow returns the same activity, so no new screen was started and the preview lives in this
    // one.
    assertSame(guides, AppHost.follow(guides));
    assertEquals("VIDEO_PREVIEW", guides.getIntent().getStringExtra("ScreenExtra"));
    VideoView video = guides.findViewById(R.id.video_view);
    // Robolectric's shadow records the video URI, and only its end is compared.
    assertTrue(shadowOf(video).getVideoURIString().endsWith("raw/video_two"));
    assertTrue(DemoHome.texts(guides.getWindow().getDecorView())
        .contains(guides.getString(R.string.videoguides_onoff_short)));

    guides.onBackPressed();
    AppHost.advance(500);
    // The first back press is handled in place: the activity stays alive, its extra returns to
    // VIDEO_GUIDES, and the first guide's row is shown again.
    assertFalse(guides.isFinishing());
    assertEquals("VIDEO_GUIDES", guides.getIntent().getStringExtra("ScreenExtra"));
    assertTrue(guides.findViewById(R.id.layout_video_one).isShown());
    guides.onBackPressed();
    assertTrue(guides.isFinishing());
  }
}
