/*
 * Gathers the custom programs' learned settings from the connected hearing aids and passes them,
 * together with user, app and phone details, to the app's upload store. Each guard that finds
 * nothing to send logs and returns early: demo mode, no connected device, neither side present, or
 * no program that yields data. So a run may send nothing at all.
 */
package com.dornevia.falcon.upload;

import android.os.Build;

import com.dornevia.android.util.log.LogDispatcher;
import com.dornevia.falcon.DorneviaApp;
import com.dornevia.falcon.service.DeviceServiceManager;
import com.dornevia.falcon.service.hearigaids.HaDeviceService;
import com.dornevia.falcon.service.hearigaids.config.side.Side;
import com.dornevia.falcon.service.hearigaids.model.HearingAidDevice;
import com.dornevia.falcon.service.hearigaids.model.ModelNameParser;
import com.dornevia.falcon.upload.model.IpDataProgram;
import com.dornevia.falcon.upload.model.UploadPayload;

import java.util.Date;
import java.util.List;

public class DataSendTask implements Runnable {
  private static final String TAG = "a";
  @Override
  public void run() {
    DorneviaApp dorneviaApp = DorneviaApp.getInstance();
    if (dorneviaApp.isDemoMode()) {
      LogDispatcher.debug(TAG, "run() | Demo mode - ignoring");
      return;
    }

    DeviceServiceManager deviceServiceManager = dorneviaApp.getHearingAidService();

    if (!deviceServiceManager.isDeviceConnected()) {
      LogDispatcher.debug(TAG, "run() | DeviceService isn't running - ignoring");
      return;
    }

    HaDeviceService service = deviceServiceManager.getHaDeviceService();
    HearingAidDevice right = service.getDevice(Side.RIGHT);
    HearingAidDevice left = service.getDevice(Side.LEFT);
    if (left == null && right == null) {
      LogDispatcher.debug(TAG, "No devices found - ignoring");
      return;
    }

    // The right device is preferred as the source of the model number; the left one is used only
    // when the right is absent.
    HearingAidDevice model = (right == null) ? left : right;

    // Programs that are not custom, or have no saved learning state, are dropped, so this list can
    // be empty even with devices present.
    List<IpDataProgram> dataPrograms = IpDataProgram.fromPrograms(dorneviaApp, service.getPrograms(),
            right, left, deviceServiceManager.getStorage());

    if (dataPrograms.isEmpty()) {
      LogDispatcher.debug(TAG, "run() | No IpDataProgram to send - ignoring");
      return;
    }

    String uniqueUserId = dorneviaApp.getAzureStorage().getUniqueId();
    String dateAsString = UploadPayload.formatDate(new Date());

    // version name (build number)
    String currentVersion = "1.2.2 (3)";

    String platform = "Android";

    // Android version
    String operationSystem = Build.VERSION.RELEASE;
    String deviceModel = ModelNameParser.parseModel(model.getDeviceModelNumber());

    UploadPayload payload = new UploadPayload(dataPrograms, uniqueUserId, dateAsString,
            currentVersion, platform, operationSystem, deviceModel);
    dorneviaApp.getAzureStorage().upload(payload);
  }
}
