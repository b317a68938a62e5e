/*
 * Drives the app end to end under Robolectric: installs paired aids, starts the app, chooses demo
 * mode and follows the activity chain to LocationPrimerActivity. There the test opens and closes
 * the terms dialog through the clickable span, scrolls to the end, accepts, and answers the
 * permission request as granted. It then checks that FalconLocationService was started, that
 * DeviceCapabilities reports location as granted and that the primer is finishing. Each step is
 * followed by AppHost.advance so posted work and activity changes run before the next check.
 */
package com.dornevia.falcon.locationprimer;

import static org.junit.Assert.assertEquals;
import com.dornevia.falcon.controls.dialogs.TermsAgreementDialog;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.dornevia.dua.R;
import com.dornevia.falcon.AppHost;
import com.dornevia.falcon.location.FalconLocationService;
import com.dornevia.falcon.service.hearigaids.ble.StandInHearingAids;
import com.dornevia.falcon.storage.DeviceCapabilities;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LocationPrimerPresenterTest {

  @Test
  public void homeOpensThePrimerAndAcceptingGrantsLocation() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    StandInHearingAids.install(app);
    Activity activity = AppHost.startApp();
    // Lets the app's start-up work run before follow picks up the activity it has started.
    AppHost.advance(3000);
    activity = AppHost.follow(activity);
    activity.findViewById(R.id.layout_demo_mode).performClick();
    AppHost.advance(3000);
    Activity primer = AppHost.follow(activity); // HOME sends the user on to the primer
    assertEquals(LocationPrimerActivity.class, primer.getClass());

    TextView terms = primer.findViewById(R.id.terms_clickable);
    Spanned text = (Spanned) terms.getText();
    // Clicks the first clickable span in the terms text; with no span the index would throw.
    text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(terms);
    AppHost.advance(500);
    // Looked up by the fragment tag dialog, which must hold a TermsAgreementDialog.
    Fragment dialog = ((FragmentActivity) primer).getSupportFragmentManager().findFragmentByTag("dialog");
    assertTrue(dialog instanceof TermsAgreementDialog);
    dialog.requireView().findViewById(R.id.terms_close_btn).performClick();
    AppHost.advance(500);

    ((ScrollView) primer.findViewById(R.id.lp_scrollView)).scrollTo(0, 100000); // read to the end
    AppHost.advance(100);
    // A disabled button would ignore the click below and no permission request would follow.
    assertTrue(primer.findViewById(R.id.button_accept).isEnabled());
    primer.findViewById(R.id.button_accept).performClick();
    ShadowActivity.PermissionsRequest request = shadowOf(primer).getLastRequestedPermission();
    shadowOf(app).grantPermissions(request.requestedPermissions); // the user allows it
    // The results array holds two grants, so it matches a request for two permissions.
    primer.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
        new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
    AppHost.advance(100);

    List<String> started = new ArrayList<>();
    // Collects every service started since, so the check does not depend on start order.
    for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
      started.add(service.getComponent().getClassName());
    }
    assertTrue(started.contains(FalconLocationService.class.getName()));
    assertTrue(new DeviceCapabilities(app).isLocationGranted());
    assertTrue(primer.isFinishing()); // back home
  }
}
