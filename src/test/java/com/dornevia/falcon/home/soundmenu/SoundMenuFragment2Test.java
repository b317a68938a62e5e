package com.dornevia.falcon.home.soundmenu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import androidx.appcompat.app.AppCompatActivity;
import com.dornevia.dua.R;
import com.dornevia.falcon.AppHost;
import com.dornevia.falcon.DorneviaApp;
import com.dornevia.falcon.controls.dialogs.ProgramLimitDialog;
import com.dornevia.falcon.features.DemoHome;
import com.dornevia.falcon.home.HomeViewModel;
import com.dornevia.falcon.service.hearigaids.HaDeviceService;
import com.dornevia.falcon.service.hearigaids.HearingAidProgram;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SoundMenuFragment2Test {

  /** Equalizer changed, then "Save": named "Cafe" with an icon, on the aids and in the carousel. */
  @Test
  public void saveAsPersonalProgram() throws Exception {
    AppCompatActivity menu = changedSoundMenu(DemoHome.start());
    saveAs(menu, "Cafe");

    List<HearingAidProgram> personal = personalPrograms();
    assertEquals(1, personal.size());
    assertArrayEquals(new int[] {0, 3, 3}, personal.get(0).getFinetuning());
    assertEquals("Cafe", DorneviaApp.getInstance().getStorage()
        .getProgramPreferences(personal.get(0)).getName());
    assertTrue(DemoHome.texts(menu.getWindow().getDecorView()).contains("Cafe"));
  }

  /** With 30 personal programs on the aids, saving one more shows the limit dialog instead. */
  @Test
  public void thirtyFirstProgramHitsTheLimit() throws Exception {
    AppCompatActivity home = (AppCompatActivity) DemoHome.start();
    HaDeviceService service = DorneviaApp.getInstance().getHearingAidService().getHaDeviceService();
    HearingAidProgram universal = service.getCurrentVolume();
    for (int i = 0; i < 30; i++) {
      service.createProgram2(universal);
    }
    DemoHome.backTo(home); // the home screen reads the program list when it starts again
    // what the sound menu's save-as hands the home screen (SoundMenuFragment2.saveProgramWithName)
    ((HomeViewModel) home).setDeviceIcon(new HearingAidProgram(universal), "One more", 0);
    AppHost.advance(1000);
    assertEquals(30, personalPrograms().size());
    assertTrue(home.getSupportFragmentManager().findFragmentByTag("dialog") instanceof ProgramLimitDialog);
  }

  /** Demo home, sound menu, equalizer preset 2 applied and back in the sound menu. */
  private static AppCompatActivity changedSoundMenu(Activity home) throws Exception {
    AppCompatActivity menu = (AppCompatActivity) DemoHome.soundMenu(home);
    menu.findViewById(R.id.btn_equalizer).performClick();
    AppHost.advance(1000);
    Activity equalizer = AppHost.follow(menu);
    equalizer.findViewById(R.id.btn_preset2).performClick();
    AppHost.advance(1000);
    equalizer.onBackPressed();
    AppHost.advance(1000);
    DemoHome.backTo(menu);
    return menu;
  }

  /** Taps Save, names the program, keeps the offered icon and taps Create. */
  private static void saveAs(Activity menu, String name) throws Exception {
    assertTrue(menu.findViewById(R.id.save_button).isShown());
    menu.findViewById(R.id.save_button).performClick();
    AppHost.advance(1000);
    ShadowActivity.IntentForResult request = shadowOf(menu).peekNextStartedActivityForResult();
    Activity naming = AppHost.follow(menu);
    ((EditText) naming.findViewById(R.id.programNameEdit)).setText(name);
    naming.findViewById(R.id.nextName).performClick();
    AppHost.advance(1000);
    naming.findViewById(R.id.create).performClick();
    AppHost.advance(1000);
    assertTrue(naming.isFinishing());
    shadowOf(menu).receiveResult(request.intent, shadowOf(naming).getResultCode(),
        shadowOf(naming).getResultIntent());
    AppHost.advance(2000);
  }

  private static List<HearingAidProgram> personalPrograms() {
    List<HearingAidProgram> personal = new ArrayList<>();
    for (HearingAidProgram program : DorneviaApp.getInstance().getHearingAidService()
        .getHaDeviceService().getPrograms()) {
      if (program.getProgramKey() >= 128) {
        personal.add(program);
      }
    }
    return personal;
  }
}
