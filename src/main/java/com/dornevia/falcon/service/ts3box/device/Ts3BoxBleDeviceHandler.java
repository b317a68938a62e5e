/*
 * Declares the BLE handler contract for a Ts3Box device: reading responses, stepping through
 * descriptors and firmware upgrade items, scanning by streaming id and scan type, and leaving
 * firmware upgrade mode.
 */
package com.dornevia.falcon.service.ts3box.device;

import com.dornevia.falcon.service.device.DeviceListener;
import com.dornevia.falcon.service.ts3box.Ts3BoxDeviceHandler;
import com.dornevia.falcon.service.ts3box.scanner.Ts3BoxScanType;

public interface Ts3BoxBleDeviceHandler extends DeviceListener {

  /**
   * Interface fields are implicitly final, so callers always reach the single Uuids instance
   * through this constant.
   */
  public static Uuids companion = Uuids.instance;

  void onResponseRead(byte[] data);

  Ts3BoxDeviceHandler getDeviceHandler();

  void readNextDescriptor();

  void scanForDevice(byte[] streamingId, Ts3BoxScanType scanType);

  void sendExitFwUpgradeBleModeCommand();

  void stopScanning();

  void writeNextUpgradeItem();

  public static final class Uuids {
    static final Uuids instance = new Uuids();

    /**
     * The private constructor keeps the instance above as the only one.
     */
    private Uuids() {}

    // Write characteristic UUID for the given slice position, or null if the position is unknown.
    public final String getWriteSliceCharacteristic(int position) {
      // Case 2 breaks out to the return after the switch, so positions 0, 1 and 2 each get a
      // distinct UUID and position 3 gets null.
      switch (position) {
      default:
        return null;
      case 0:
        return "0edb7081-9226-407d-8d94-171d14ee0a13";
      case 1:
        return "30d5c10f-fb42-42ef-a70f-023610d69741";
      case 2:
        break;
      } 
      return "b429d40a-a161-4b9e-88e1-0d2fafe41d69";
    }
  }
}
