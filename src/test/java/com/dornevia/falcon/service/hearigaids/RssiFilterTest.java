/*
 * Checks RssiFilter.computeRssi, which returns a pair of band and change. A strong first reading
 * is limited before it counts, and a single weak or non-negative reading after a steady run leaves
 * the band where it was.
 */
package com.dornevia.falcon.service.hearigaids;

import static org.junit.Assert.assertEquals;

import com.dornevia.falcon.service.hearigaids.status.IntPair;
import org.junit.Test;

public class RssiFilterTest {

  @Test
  public void aRiseIsCappedAtOneAboveTheHistoryAndReportedAsBetter() {
    RssiFilter filter = new RssiFilter();
    IntPair first = filter.computeRssi(-40); // capped to -89: band 3, better than the start band 6
    assertEquals(3, first.getFirst());
    assertEquals(1, first.getSecond());
    // Equal readings let the level climb call by call; after thirty more the band is 0, the same
    // as on the call before.
    for (int i = 0; i < 30; i++) {
      filter.computeRssi(-40);
    }
    IntPair near = filter.computeRssi(-40);
    assertEquals(0, near.getFirst());
    assertEquals(0, near.getSecond()); // same band: no change reported
  }

  @Test
  public void oneWeakOrInvalidReadingDoesNotDropTheBand() {
    RssiFilter filter = new RssiFilter();
    for (int i = 0; i < 30; i++) {
      filter.computeRssi(-60);
    }
    // One reading of -110 after thirty at -60 leaves band 0 in place.
    assertEquals(0, filter.computeRssi(-110).getFirst());
    assertEquals(0, filter.computeRssi(5).getFirst()); // non-negative reads as -120
  }
}
