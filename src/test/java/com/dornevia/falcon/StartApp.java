package com.dornevia.falcon;


import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import com.dornevia.falcon.service.hearigaids.ble.StandInHearingAids;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * "Start" the app: boots the Application and the manifest's launcher activity under Robolectric,
 * prints the visible texts and writes target/screenshots/start.png.
 * Run: mvn -q test -Dtest=StartApp   (not a *Test class, so plain `mvn test` skips it)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi") // a 720x1280 phone
public class StartApp {

  @Test
  public void start() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // A phone with Bluetooth LE and no hearing aid paired; -Dhearingaids=standin pairs the
    // stand-in aids of stubs/ble instead, and the app connects to them.
    if ("standin".equals(System.getProperty("hearingaids"))) {
      StandInHearingAids.installPair(app);
    } else {
      StandInHearingAids.install(app);
    }
    AppHost.bindServices();
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    @SuppressWarnings("unchecked")
    Class<? extends Activity> launcher =
        (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
    Activity activity = AppHost.launch(launcher, launch);
    AppHost.advance(3000); // the splash fades out and the connection screen starts searching
    activity = AppHost.follow(activity);

    System.out.println("Application: " + app.getClass().getName());
    System.out.println("Activity:    " + activity.getClass().getName() + " (theme "
        + app.getResources().getResourceEntryName(activity.getPackageManager()
            .getActivityInfo(activity.getComponentName(), 0).getThemeResource()) + ")");
    System.out.println("Visible texts:");
    printTexts(activity.getWindow().getDecorView());

    View root = activity.getWindow().getDecorView();
    hideVideo(root);
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    File png = new File("target/screenshots", "start.png");
    png.getParentFile().mkdirs();
    try (OutputStream out = new FileOutputStream(png)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Screenshot:  " + png.getAbsolutePath() + " (" + bitmap.getWidth() + "x"
        + bitmap.getHeight() + ")");
  }

  /** Robolectric plays no video: a TextureView would draw as a blank white layer over the screen. */
  private static void hideVideo(View view) {
    if (view instanceof TextureView) {
      view.setVisibility(View.INVISIBLE);
    } else if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        hideVideo(((ViewGroup) view).getChildAt(i));
      }
    }
  }

  private static void printTexts(View view) {
    if (!view.isShown()) {
      return;
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        printTexts(group.getChildAt(i));
      }
    }
  }
}
