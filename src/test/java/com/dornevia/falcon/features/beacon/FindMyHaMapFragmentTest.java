package com.dornevia.falcon.features.beacon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.dornevia.dua.R;
import com.dornevia.falcon.AppHost;
import com.dornevia.falcon.connection.ConnectionActivity;
import com.dornevia.falcon.playservices.StandInMaps;
import com.dornevia.falcon.service.hearigaids.ble.StandInHearingAids;
import com.dornevia.falcon.storage.DeviceCapabilities;
import com.google.android.gms.maps.model.MarkerOptions;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FindMyHaMapFragmentTest {

  @Test
  public void demoMapMarksBothAidsAtTheFixedPoint() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION);
    new DeviceCapabilities(app).setLocationPrimerAccepted(true); // the primer was accepted before
    StandInHearingAids.install(app);
    AppHost.bindServices();
    Activity activity = AppHost.launch(ConnectionActivity.class, new Intent(app, ConnectionActivity.class));
    AppHost.advance(3000);
    activity = AppHost.follow(activity);
    activity.findViewById(R.id.layout_demo_mode).performClick();
    AppHost.advance(3000);
    activity = AppHost.follow(activity); // HOME
    System.out.println("HOME? " + activity);

    tap(activity.findViewById(R.id.navDrawerRecyclerView), 0); // "Find my hearing aids"
    AppHost.advance(1000);
    activity = AppHost.follow(activity);
    System.out.println("FMH? " + activity + " " + activity.getIntent().getStringExtra("ScreenExtra"));

    List<MarkerOptions> markers = StandInMaps.markers();
    System.out.println("markers " + markers.size() + " circles " + StandInMaps.circles().size());
    assertEquals(2, markers.size());
    assertEquals(55.840295, markers.get(0).getPosition().latitude, 1e-9);
    assertEquals(20f, markers.get(0).getRotation(), 0f); // right
    assertEquals(-20f, markers.get(1).getRotation(), 0f); // left
  }

  /** A finger taps item {@code position} of the list. */
  static void tap(View list, int position) {
    View item = ((RecyclerView) list).getLayoutManager().findViewByPosition(position);
    float x = item.getLeft() + item.getWidth() / 2f;
    float y = item.getTop() + item.getHeight() / 2f;
    long now = SystemClock.uptimeMillis();
    list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
  }
}
