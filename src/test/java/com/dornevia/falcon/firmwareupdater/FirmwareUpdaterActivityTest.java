/*
 * Runs the firmware update on the demo aids through the real screens. A shared helper writes older
 * demo versions into preferences, starts the app, enters demo mode and returns the update prompt.
 * Each test then taps Update and steps the main looper with AppHost until the prompt's intent
 * carries the success screen. Between those points the tests interrupt the run on purpose, by
 * failing writes or by lowering a battery, and check that it waits and then finishes.
 */
package com.dornevia.falcon.firmwareupdater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.dornevia.dua.R;
import com.dornevia.falcon.AppHost;
import com.dornevia.falcon.DorneviaApp;
import com.dornevia.falcon.connection.ConnectionActivity;
import com.dornevia.falcon.service.hearigaids.FirmwarePhaseManager;
import com.dornevia.falcon.service.hearigaids.HaDeviceService;
import com.dornevia.falcon.service.hearigaids.ble.HearingAidConnectionManager;
import com.dornevia.falcon.service.hearigaids.ble.StandInHearingAids;
import com.dornevia.falcon.service.hearigaids.firmware.FirmwareUpdater;
import com.dornevia.falcon.service.hearigaids.config.side.Side;
import com.dornevia.falcon.service.hearigaids.model.FirmwareVersion;
import com.google.gson.Gson;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdaterActivityTest {

  /**
   * Demo mode entered from the connection screen, with the simulated aids on main firmware 6.0.0
   * and patch 14.0.0 (bundled: 6.0.6 and 15.0.0): the app opens the update prompt.
   */
  private static Activity promptForOldDemoFirmware() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    StandInHearingAids.install(app);
    Gson gson = new Gson();
    String mmfw = gson.toJson(new FirmwareVersion(6, 0, 0, "old.eep"));
    // The RF version is written as the RF_PHASE_8_51 value, and the tests expect only main
    // firmware and patch phases in the run.
    String rf = gson.toJson(FirmwarePhaseManager.RF_PHASE_8_51);
    String cf = gson.toJson(new FirmwareVersion(14, 0, 0, "old.eep", "cf"));
    // Written with commit, which is synchronous, and before startApp, so the demo aids find these
    // versions when demo mode is entered.
    app.getSharedPreferences("DEMO_beyond_preferences", Context.MODE_PRIVATE).edit()
        .putString("demo_ha_fw_LEFT", mmfw).putString("demo_ha_fw_RIGHT", mmfw)
        .putString("demo_ha_rf_LEFT", rf).putString("demo_ha_rf_RIGHT", rf)
        .putString("demo_ha_cf_LEFT", cf).putString("demo_ha_cf_RIGHT", cf).commit();
    ConnectionActivity connection = AppHost.startApp();
    AppHost.advance(3000);
    connection.onDemoModeClicked();
    AppHost.advance(3000);
    Activity prompt = AppHost.follow(connection);
    assertEquals("Update", ((TextView) prompt.findViewById(R.id.update_button)).getText().toString());
    return prompt;
  }

  /**
   * Success is read from the updater activity's own intent extra ScreenExtra, so the same activity
   * object is checked throughout.
   */
  private static boolean succeeded(Activity activity) {
    return "FIRMWARE_UPDATER_SUCCESS".equals(activity.getIntent().getStringExtra("ScreenExtra"));
  }

  private static HaDeviceService service() {
    return DorneviaApp.getInstance().getHearingAidService().getHaDeviceService();
  }

  @Test
  public void updateRunsThePhasesToTheSuccessScreen() throws Exception {
    Activity activity = promptForOldDemoFirmware();
    activity.findViewById(R.id.update_button).performClick();
    TextView left = activity.findViewById(R.id.left_progress_text);
    // The pattern needs a first digit of 1 to 9, so a 0% text does not count; advanceUntil returns
    // false after 3000 ms, and the message then shows the current text.
    assertTrue(left.getText().toString(),
        AppHost.advanceUntil(() -> left.getText().toString().matches("Left: [1-9][0-9.]*%"), 3000));

    // main firmware, reboot, patch, then the success screen
    AppHost.advanceUntil(() -> succeeded(activity), 20000);
    // The title is the first child of the placeholder's first child, so this lookup follows the
    // success layout's view tree.
    TextView title = (TextView) ((android.view.ViewGroup) ((android.view.ViewGroup)
        activity.findViewById(R.id.placeholder)).getChildAt(0)).getChildAt(0);
    assertEquals(activity.getString(R.string.fwupdate_success_title), title.getText().toString());

    // the aids restart on the new versions
    AppHost.advance(3000);
    assertEquals("6.0.6", service().getDevice(Side.LEFT).getFirmwareVersion().getVersionString());
    assertEquals("15.0.0", service().getDevice(Side.RIGHT).getPatchFirmware().getVersionString());
  }

  @Test
  public void aWriteFailureShowsTheRetryDialogAndRetryCompletesTheUpdate() throws Exception {
    Activity activity = promptForOldDemoFirmware();
    // The connection manager is a private field of the service, read by reflection.
    HearingAidConnectionManager aids = ReflectionHelpers.getField(service(), "hearingAidHandler");
    aids.markFirmwareDirty(Side.LEFT);
    aids.markFirmwareDirty(Side.RIGHT);
    activity.findViewById(R.id.update_button).performClick();
    // Waits for any dialog; the cast and checks after it require that dialog to be the retry
    // AlertDialog.
    AppHost.advanceUntil(() -> ShadowDialog.getLatestDialog() != null, 3000);
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    assertEquals(activity.getString(R.string.fwupdate_retry),
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

    // the aids accept writes again; Retry runs the update to the success screen
    for (Side side : Side.values()) {
      // findDeviceState is private; sides for which it returns null have no state to reset and are
      // skipped.
      Object state = ReflectionHelpers.callInstanceMethod(aids, "findDeviceState", ClassParameter.from(Side.class, side));
      if (state != null) ReflectionHelpers.setField(state, "firmwareDirty", false);
    }
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    AppHost.advanceUntil(() -> succeeded(activity), 20000);
    assertEquals("FIRMWARE_UPDATER_SUCCESS", activity.getIntent().getStringExtra("ScreenExtra"));
  }

  @Test
  public void aLowBatteryPausesTheUpdate() throws Exception {
    Activity activity = promptForOldDemoFirmware();
    activity.findViewById(R.id.update_button).performClick();
    TextView left = activity.findViewById(R.id.left_progress_text);
    AppHost.advanceUntil(() -> left.getText().toString().matches("Left: [1-9][0-9.]*%"), 3000);
    // the left aid's battery drops to 9 %, as the developer menu's battery item sets it
    HearingAidConnectionManager aids = ReflectionHelpers.getField(service(), "hearingAidHandler");
    // The first toggle takes the left battery to 9 %, and the next checks expect that to pause the
    // left updater and show the battery dialog.
    aids.toggleMode(Side.LEFT);
    AppHost.advance(500);
    assertTrue(FirmwareUpdater.getUpdater(Side.LEFT).isPaused());
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    assertEquals(activity.getString(R.string.fwupdate_battery_text),
        ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    // The progress text is kept and compared after 3 s of looper time, which shows nothing
    // advanced while the updater was paused.
    String progress = left.getText().toString();
    AppHost.advance(3000);
    assertEquals(progress, left.getText().toString());

    // charged again (9 -> 4 -> 90 %): the update goes on
    aids.toggleMode(Side.LEFT);
    aids.toggleMode(Side.LEFT);
    // Fails unless the left progress text changes within 3000 ms of the battery reaching 90 %.
    assertTrue(AppHost.advanceUntil(() -> !progress.equals(left.getText().toString()), 3000));
  }
}
