/*
 * Robolectric tests that drive the sound menu from the demo home screen the way a user would, then
 * check the hearing-aid service, the stored program preferences and the texts on screen. Most
 * tests build on two helpers. changedSoundMenu applies equalizer preset 2 so that the menu offers
 * Save. saveAs fills in the naming screen and hands its result back to the menu by hand, because
 * Robolectric does not deliver activity results on its own. Steps are followed by AppHost.advance
 * so that posted work and delays run before the next step looks at the state. personalPrograms
 * counts the programs the service holds with a program key of 128 or more.
 */
package com.dornevia.falcon.home.soundmenu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import com.dornevia.dua.R;
import com.dornevia.falcon.AppHost;
import com.dornevia.falcon.DorneviaApp;
import com.dornevia.falcon.controls.dialogs.ProgramLimitDialog;
import com.dornevia.falcon.features.DemoHome;
import com.dornevia.falcon.home.HomeActivity;
import com.dornevia.falcon.home.HomeActivityTest;
import com.dornevia.falcon.home.HomeViewModel;
import com.dornevia.falcon.service.hearigaids.model.DeviceProgram;
import com.dornevia.falcon.service.hearigaids.model.HearingAidDevice;
import com.dornevia.falcon.service.hearigaids.HaDeviceService;
import com.dornevia.falcon.service.hearigaids.HearingAidProgram;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class SoundMenuFragment2Test {

  /** Equalizer changed, then "Save": named "Cafe" with an icon, on the aids and in the carousel. */
  @Test
  public void saveAsPersonalProgram() throws Exception {
    // The preset changes the aids' settings, and saveAs needs those changes because it asserts
    // that the Save button is shown.
    AppCompatActivity menu = changedSoundMenu(DemoHome.start());
    saveAs(menu, "Cafe");

    // Saving once on a fresh demo home must give exactly one program keyed 128 or more, carrying
    // the fine-tuning {0, 3, 3} that the test expects from preset 2. Its name is checked through
    // the storage's program preferences, and the menu's texts must list it too.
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
    // Thirty programs are created straight on the service as copies of the current program, which
    // reaches the limit without going through the UI.
    for (int i = 0; i < 30; i++) {
      service.createProgram2(universal);
    }
    DemoHome.backTo(home); // the home screen reads the program list when it starts again
    // what the sound menu's save-as hands the home screen (SoundMenuFragment2.saveProgramWithName)
    ((HomeViewModel) home).setDeviceIcon(new HearingAidProgram(universal), "One more", 0);
    AppHost.advance(1000);
    // Exactly 30 must remain, so the 31st was refused, and the home screen must show a
    // ProgramLimitDialog under the fragment tag "dialog".
    assertEquals(30, personalPrograms().size());
    assertTrue(home.getSupportFragmentManager().findFragmentByTag("dialog") instanceof ProgramLimitDialog);
  }

  /** The program menu's "View settings" shows the program's settings. */
  @Test
  public void viewSettings() throws Exception {
    AppCompatActivity menu = (AppCompatActivity) DemoHome.soundMenu(DemoHome.start());
    programMenu(menu, R.id.action_view_settings);
    // AppHost.follow gives the activity the menu started, and the ScreenExtra string tells that
    // screen which view to show.
    Activity settings = AppHost.follow(menu);
    assertEquals("VIEW_SETTINGS", settings.getIntent().getStringExtra("ScreenExtra"));
    // DemoHome.texts gives the screen's texts separated by " | ". The expected prefix is the demo
    // Universal program at volume 5, with bass, middle and treble at 0.
    assertTrue(DemoHome.texts(settings.getWindow().getDecorView())
        .startsWith("Universal | Based on | Universal | Volume | 5 | Bass | 0 | Middle | 0 | Treble | 0"));
  }

  /** A saved personal program is deleted from the aids through the menu and its dialog. */
  @Test
  public void deletePersonalProgram() throws Exception {
    AppCompatActivity menu = changedSoundMenu(DemoHome.start());
    saveAs(menu, "Cafe");
    // The sound menu is opened again from the menu, and programMenu then checks that the delete
    // item is visible for the saved program.
    menu = (AppCompatActivity) DemoHome.soundMenu(menu);
    programMenu(menu, R.id.action_delete_program);
    // The deletion is confirmed with the dialog's positive button, and 2 s of advance let it reach
    // the service before the count is read.
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    AppHost.advance(2000);
    assertEquals(0, personalPrograms().size());
    // After the deletion the menu must read "Sound menu" followed by Universal.
    assertTrue(DemoHome.texts(menu.getWindow().getDecorView()).startsWith("Sound menu | Universal"));
  }

  /** The TV program's "Delete" removes it, after OK, from both aids and from the carousel. */
  @Test
  public void deleteTvProgram() throws Exception {
    HomeActivity home = (HomeActivity) DemoHome.start();
    // The program with key 100 is selected first, so the sound menu opened next shows it and
    // offers the TV delete item.
    HomeActivityTest.tapProgram(home, 100);
    AppCompatActivity menu = (AppCompatActivity) DemoHome.soundMenu(home);
    programMenu(menu, R.id.action_delete_tv_program);
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    AppHost.advance(2000);
    // Each aid is checked: none may still hold key 100, and each must report key 0 as its current
    // program.
    for (HearingAidDevice aid : DorneviaApp.getInstance().getHearingAidService()
        .getHaDeviceService().getDevices()) {
      for (DeviceProgram program : aid.getPrograms()) {
        assertNotEquals(100, program.getProgramKey());
      }
      assertEquals(0, aid.getData().getProgramKey());
    }
    for (HearingAidProgram shown : home.getDevicesField().get()) { // the carousel's list
      assertNotEquals(100, shown.getProgramKey());
    }
  }

  /** "Change photo", "Choose photo": the gallery's image becomes the program's background. */
  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void galleryPhotoBecomesProgramBackground() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // With the camera feature on, "Choose photo" is the chooser's second row (index 1). In
    // withoutCameraFirstRowOpensGallery, with no camera, it is the first row.
    shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
    shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    installGallery(app);
    AppCompatActivity menu = (AppCompatActivity) DemoHome.soundMenu(DemoHome.start());
    programMenu(menu, R.id.action_change_photo);
    ListView sources = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    sources.performItemClick(null, 1, 1); // Choose photo
    AppHost.advance(500);
    // Peeking leaves the request in place and gives the intent that the result must answer, and
    // that intent must be a pick.
    ShadowActivity.IntentForResult pick = shadowOf(menu).peekNextStartedActivityForResult();
    assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

    // the gallery hands back a content Uri of a photo it serves
    Uri photo = Uri.parse("content://media/external/images/media/7");
    // A 400 by 300 solid-blue PNG is served for the Uri, so what the app saves and shows can be
    // told from a default background by its colour.
    Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(Color.BLUE);
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
    shadowOf(app.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
    // RESULT_OK with the Uri as data is what a gallery returns from ACTION_PICK.
    shadowOf(menu).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
    View background = menu.findViewById(R.id.placeholder);
    // Polls up to 100 times until the centre pixel is blue. Each pass sleeps 20 ms of real time
    // for the background thread and advances 100 ms of main-thread time. The loop ends either way,
    // and the asserts below report a failure.
    for (int i = 0; i < 100 && !blue(centre(background)); i++) {
      Thread.sleep(20); // the photo is saved, then loaded as the background, off the main thread
      AppHost.advance(100);
    }

    // The current program's stored photo path must name an existing file, and the assert message
    // shows the path when it does not.
    String saved = DorneviaApp.getInstance().getStorage().getProgramPreferences(DorneviaApp.getInstance()
        .getHearingAidService().getHaDeviceService().getCurrentVolume()).getPhotoUri();
    assertTrue(saved, saved != null && new File(saved).isFile());
    assertTrue(Integer.toHexString(centre(background)), blue(centre(background)));
  }

  /**
   * Accepts near-pure blue. 0xFF0000FF passes, and so does blue 245 with red and green at 10, but
   * 0, the value for no background, fails.
   */
  private static boolean blue(int color) { // as saved, give or take rounding
    return Color.blue(color) > 240 && Color.red(color) < 16 && Color.green(color) < 16;
  }

  /** The phone's gallery app, which answers ACTION_PICK for images. */
  private static void installGallery(Application app) {
    // Only package and class name are set; registering this ResolveInfo makes a query for an image
    // pick intent find an activity.
    ResolveInfo gallery = new ResolveInfo();
    gallery.activityInfo = new ActivityInfo();
    gallery.activityInfo.packageName = "com.android.gallery";
    gallery.activityInfo.name = "com.android.gallery.Pick";
    shadowOf(app.getPackageManager()).addResolveInfoForIntent(
        new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), gallery);
  }

  /** The colour the view's background shows at its centre. */
  private static int centre(View view) {
    Drawable drawable = view.getBackground();
    // A view without a background gives 0, which blue rejects, so the polling loop keeps waiting.
    if (drawable == null) {
      return 0;
    }
    // The view must be laid out with a non-zero size, since Bitmap.createBitmap rejects zero width
    // or height. The drawable is bounded to the whole view, so for a 400 by 300 view the pixel
    // read is (200, 150).
    Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    drawable.setBounds(0, 0, view.getWidth(), view.getHeight());
    drawable.draw(new Canvas(shown));
    return shown.getPixel(view.getWidth() / 2, view.getHeight() / 2);
  }

  /** On a phone without a camera the chooser's first row, "Choose photo", opens the gallery. */
  @Test
  public void withoutCameraFirstRowOpensGallery() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
    shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    installGallery(app);
    AppCompatActivity menu = (AppCompatActivity) DemoHome.soundMenu(DemoHome.start());
    programMenu(menu, R.id.action_change_photo);
    ListView sources = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    // Without a camera the chooser must have exactly two rows, and row 0 must start a pick.
    assertEquals(2, sources.getAdapter().getCount());
    sources.performItemClick(null, 0, 0);
    AppHost.advance(500);
    assertEquals(Intent.ACTION_PICK, shadowOf(menu).peekNextStartedActivityForResult().intent.getAction());
  }

  /** "Change name" renames a personal program. */
  @Test
  public void renamePersonalProgram() throws Exception {
    AppCompatActivity menu = changedSoundMenu(DemoHome.start());
    saveAs(menu, "Cafe");
    menu = (AppCompatActivity) DemoHome.soundMenu(menu);
    programMenu(menu, R.id.action_change_name);
    // The change-name request is peeked before following the naming screen, so its intent can
    // carry that screen's result back.
    ShadowActivity.IntentForResult request = shadowOf(menu).peekNextStartedActivityForResult();
    Activity naming = AppHost.follow(menu);
    EditText field = naming.findViewById(R.id.programNameEdit);
    assertEquals("Cafe", field.getText().toString());
    field.setText("Bistro");
    // nextName moves on to the icon step, and create finishes with a result while the icon is left
    // as offered.
    naming.findViewById(R.id.nextName).performClick();
    AppHost.advance(1000);
    naming.findViewById(R.id.create).performClick();
    AppHost.advance(1000);
    // The naming screen's result code and intent are handed to the menu, and backTo then returns
    // the test to the menu so the new name can be read from it.
    shadowOf(menu).receiveResult(request.intent, shadowOf(naming).getResultCode(),
        shadowOf(naming).getResultIntent());
    DemoHome.backTo(menu);
    List<HearingAidProgram> personal = personalPrograms();
    assertEquals(1, personal.size());
    assertEquals("Bistro", DorneviaApp.getInstance().getStorage()
        .getProgramPreferences(personal.get(0)).getName());
    assertTrue(DemoHome.texts(menu.getWindow().getDecorView()).contains("Bistro"));
  }

  /** Reset, confirmed in its dialog, puts the changed equalizer back on the aids. */
  @Test
  public void resetUndoesChanges() throws Exception {
    AppCompatActivity menu = changedSoundMenu(DemoHome.start());
    // Reset asks for confirmation first, and the positive button of its dialog applies the reset.
    menu.findViewById(R.id.img_reset).performClick();
    AppHost.advance(500);
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    AppHost.advance(2000);
    // The aids' settings must read {0, 0, 0} again, and the Save button must be gone.
    assertArrayEquals(new int[] {0, 0, 0}, DorneviaApp.getInstance().getHearingAidService()
        .getHaDeviceService().getSettings().getValues());
    assertEquals(View.GONE, menu.findViewById(R.id.save_button).getVisibility());
  }

  /** Taps the program menu's settings icon and then the item {@code id}. */
  private static void programMenu(Activity menu, int id) {
    // Opens the popup from the settings icon, and ShadowPopupMenu gives the latest popup shown.
    menu.findViewById(R.id.img_settings).performClick();
    AppHost.advance(500);
    PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
    MenuItem item = popup.getMenu().findItem(id);
    // The item must be visible, so a test stops here when the program does not offer it. An id
    // missing from the menu gives null and ends in an exception.
    assertTrue(item.isVisible());
    // The popup's listener is called with the item directly, in place of a tap on a drawn row.
    shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
    AppHost.advance(1000);
  }

  /** Demo home, sound menu, equalizer preset 2 applied and back in the sound menu. */
  private static AppCompatActivity changedSoundMenu(Activity home) throws Exception {
    AppCompatActivity menu = (AppCompatActivity) DemoHome.soundMenu(home);
    // The equalizer opens as its own activity, where preset 2 is applied. Back leaves it, and
    // DemoHome.backTo returns the test to the menu.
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
    // Save must be on screen, which needs changed settings such as those from changedSoundMenu.
    assertTrue(menu.findViewById(R.id.save_button).isShown());
    menu.findViewById(R.id.save_button).performClick();
    AppHost.advance(1000);
    // The request is kept so that the naming screen's result can be delivered against it in
    // receiveResult.
    ShadowActivity.IntentForResult request = shadowOf(menu).peekNextStartedActivityForResult();
    Activity naming = AppHost.follow(menu);
    ((EditText) naming.findViewById(R.id.programNameEdit)).setText(name);
    naming.findViewById(R.id.nextName).performClick();
    AppHost.advance(1000);
    naming.findViewById(R.id.create).performClick();
    AppHost.advance(1000);
    // Create must finish the naming screen. Its result code and intent then go back to the menu,
    // and 2 s of advance let the save complete.
    assertTrue(naming.isFinishing());
    shadowOf(menu).receiveResult(request.intent, shadowOf(naming).getResultCode(),
        shadowOf(naming).getResultIntent());
    AppHost.advance(2000);
  }

  /**
   * Keeps the service's programs with keys of 128 and up, the range these tests count as personal.
   * For example, keys 0, 100 and 128 give a list holding only 128.
   */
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
