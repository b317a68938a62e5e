package com.dornevia.falcon.service.storage.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.location.Location;
import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState2;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HaLastLocationTest {

  private static Location at(double latitude, double longitude) {
    Location location = new Location("network");
    location.setLatitude(latitude);
    location.setLongitude(longitude);
    return location;
  }

  @Test
  public void eachFixUpdatesOnlyTheConnectedSides() {
    HaLastLocation both = HaLastLocation.merge(null, at(55.0, 12.0), new Date(1000),
        ConnectionState2.TwoOfTwo);
    // Later only the left aid is with the user: the right keeps where and when it was last seen.
    HaLastLocation later = HaLastLocation.merge(both, at(56.0, 10.0), new Date(2000),
        ConnectionState2.LeftOfTwo);
    assertSame(both, later);
    assertEquals(56.0, later.getLeftLocation().getLatitude(), 0);
    assertEquals(2000, later.getLeftLastDate().getTime());
    assertEquals(55.0, later.getRightLocation().getLatitude(), 0);
    assertEquals(1000, later.getRightLastDate().getTime());
    // No aid connected: nothing to record, the stored record stays as it was.
    assertNull(HaLastLocation.merge(later, at(0, 0), new Date(3000), ConnectionState2.Disconnected));
  }

  @Test
  public void recordsAtTheSamePlacesAreEqualAndHashAlikeWhateverTheTime() {
    HaLastLocation morning = HaLastLocation.merge(null, at(55.0, 12.0), new Date(1000),
        ConnectionState2.TwoOfTwo);
    HaLastLocation evening = HaLastLocation.merge(null, at(55.0, 12.0), new Date(9000),
        ConnectionState2.TwoOfTwo);
    assertEquals(morning, evening);
    assertEquals(morning.hashCode(), evening.hashCode());
    // A monaural user's record differs from a binaural one's at the same place.
    assertNotEquals(morning, HaLastLocation.merge(null, at(55.0, 12.0), new Date(1000),
        ConnectionState2.RightOfOne));
  }
}
