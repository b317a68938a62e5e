/*
 * Each computeRssi call clamps a reading, caps any rise at one unit above the stored history, and
 * takes the band of the best of history and reading. It reports whether the band got better since
 * the last call, then shifts the reading into the history.
 */
package com.dornevia.falcon.service.hearigaids;

import com.dornevia.falcon.service.hearigaids.status.IntPair;

/**
 * Maps raw RSSI readings to signal bands, using the last five readings
 * and limiting how fast the signal may rise.
 */
public class RssiFilter {
  private int rssiHistory0;
  private int rssiHistory1;
  private int rssiHistory2;
  private int rssiHistory3;
  private int rssiHistory4;
  private int lastBand = 6;

  public RssiFilter() {
    resetHistory();
  }

  private void resetHistory() {
    // Starts at -90. Example: a first reading of -60 is capped to -89, which gives band 3 and a
    // diff of 1 against the starting band 6.
    rssiHistory4 = rssiHistory3 = rssiHistory2 = rssiHistory1 = rssiHistory0 = -90;
    lastBand = 6;
  }

  public IntPair computeRssi(int originalRssi) {
    int newRssi = originalRssi;
    if (newRssi >= 0) {
      // A non-negative reading counts as -120, but the band still follows the history maximum.
      // Example: history max -70 gives band 2.
      newRssi = -120;
    }

    int rssiMax = Math.max(rssiHistory0, Math.max(rssiHistory1, Math.max(rssiHistory2, Math.max(rssiHistory3, rssiHistory4))));
    if (newRssi - rssiMax > 1) {
      newRssi = rssiMax + 1;
    }

    // Because the best of five readings sets the band, a weaker signal shows up only after the
    // stronger readings shift out.
    int maxRssi = Math.max(newRssi, rssiMax);
    int newBand = bandOf(maxRssi);

    int bandDiff = compareBand(newBand, lastBand);

    shiftHistory(newRssi, newBand);
    return new IntPair(newBand, bandDiff);
  }

  private void shiftHistory(int newRssi, int newBand) {
    rssiHistory4 = rssiHistory3;
    rssiHistory3 = rssiHistory2;
    rssiHistory2 = rssiHistory1;
    rssiHistory1 = rssiHistory0;
    rssiHistory0 = newRssi;
    lastBand = newBand;
  }

  // 1 when the signal moved to a better (lower) band, else 0
  private int compareBand(int newBand, int lastBand) {
    return newBand < lastBand ? 1 : 0;
  }

  private int bandOf(int rssi) {
    return rssi > -65 ? 0 : rssi > -70 ? 1 : rssi > -80 ? 2 : rssi > -90 ? 3 : rssi > -95 ? 4 : rssi > -100 ? 5 : 6;
  }
}
