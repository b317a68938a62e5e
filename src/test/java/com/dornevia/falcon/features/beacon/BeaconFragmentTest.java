package com.dornevia.falcon.features.beacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.TextView;
import androidx.databinding.ObservableField;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;
import com.dornevia.dua.R;
import com.dornevia.falcon.AppHost;
import com.dornevia.falcon.controls.dialogs.SearchingForHearingAidDialog;
import com.dornevia.falcon.features.DemoHome;
import com.dornevia.falcon.features.FeaturesScreen;
import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState2;
import com.dornevia.falcon.service.hearigaids.ble.StandInAid;
import com.dornevia.falcon.service.hearigaids.ble.StandInHearingAids;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BeaconFragmentTest {

  @Test
  public void searchTellsHowNearTheLeftAidIsFromItsSignal() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    StandInAid[] aids = StandInHearingAids.installPair(app);
    Activity activity = searchTab(DemoHome.startConnected());
    StandInAid left = aids[0].getAddress().equals(StandInHearingAids.LEFT_ADDRESS) ? aids[0] : aids[1];
    shadowOf(left.getGatt()).setRssi(-97); // the left aid lies in another room
    activity.findViewById(R.id.img_leftHa).performClick();
    TextView status = activity.findViewById(R.id.textStatus);
    AppHost.advance(4000); // past the search hint
    assertEquals(app.getString(R.string.findmyhas_search_away), status.getText().toString());

    shadowOf(left.getGatt()).setRssi(-50); // the user walks up to it
    String here = app.getString(R.string.findmyhas_search_here);
    // the filter lets the signal rise 1 dB a reading; each next reading starts on its own thread
    AppHost.advanceUntil(() -> status.getText().toString().equals(here), 30000);
    assertEquals(here, status.getText().toString());
  }

  /** The left aid is searched for, the link drops and only the left aid comes back: the wait ends. */
  @Test
  public void theWaitForTheAidsEndsWhenOneComesBack() throws Exception {
    StandInHearingAids.installPair(RuntimeEnvironment.getApplication());
    Activity activity = searchTab(DemoHome.startConnected());
    activity.findViewById(R.id.img_leftHa).performClick();
    AppHost.advance(4000);

    ObservableField<ConnectionState2> state = ((FeaturesScreen) activity).getConnectionState();
    state.set(ConnectionState2.Disconnected);
    AppHost.advance(1000);
    FragmentManager fragments = ((FragmentActivity) activity).getSupportFragmentManager();
    assertTrue(fragments.findFragmentByTag("dialog") instanceof SearchingForHearingAidDialog);
    state.set(ConnectionState2.LeftOfOne);
    AppHost.advance(1000);
    assertNull(fragments.findFragmentByTag("dialog"));
  }

  /** From home, through the drawer, to Find my hearing aids' search tab. */
  private static Activity searchTab(Activity home) throws Exception {
    Activity activity = DemoHome.drawer(home, R.string.general_findmyhas);
    ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1); // the search tab
    AppHost.advance(1000);
    return activity;
  }

  @Test
  public void searchWaitsForTheAidsWhileNoneIsConnected() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    StandInHearingAids.install(app); // the aids are not around
    Activity activity = AppHost.startApp();
    AppHost.advance(3000);
    activity = AppHost.follow(activity); // "No hearing aids found" and the more-options sheet
    activity.findViewById(R.id.layout_find_my_has).performClick();
    AppHost.advance(1000);
    activity = AppHost.follow(activity);
    ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1); // the search tab
    AppHost.advance(1000);

    assertTrue(((FragmentActivity) activity).getSupportFragmentManager()
        .findFragmentByTag("dialog") instanceof SearchingForHearingAidDialog);
    assertEquals(View.GONE, activity.findViewById(R.id.img_leftHa).getVisibility());

    // help, opened and closed meanwhile, leaves the wait as it was
    activity.findViewById(R.id.toolbarHelpIcon).performClick();
    AppHost.advance(1000);
    activity.findViewById(R.id.img_close_help).performClick();
    AppHost.advance(1000);
    assertTrue(((FragmentActivity) activity).getSupportFragmentManager()
        .findFragmentByTag("dialog") instanceof SearchingForHearingAidDialog);
  }
}
