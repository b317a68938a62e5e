/*
 * Robolectric test that goes from the demo home through the drawer to About, checks the version
 * text there, then opens the licences dialog and the terms dialog in turn. Both dialogs are looked
 * up under the same fragment tag "dialog", and a back press comes between the two clicks, so the
 * second lookup expects a TermsAgreementDialog under that tag.
 */
package com.dornevia.falcon.features.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import com.dornevia.dua.R;
import com.dornevia.falcon.AppHost;
import com.dornevia.falcon.controls.dialogs.LicensesDialog;
import com.dornevia.falcon.controls.dialogs.TermsAgreementDialog;
import com.dornevia.falcon.features.DemoHome;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutViewModelTest {

  /** About shows the version; Licences opens the licence page, Terms the terms dialog. */
  @Test
  public void aboutShowsVersionLicencesAndTerms() throws Exception {
    Activity home = DemoHome.start();
    AppCompatActivity about = (AppCompatActivity) DemoHome.drawer(home, R.string.general_about);
    // Every visible text in the whole window is searched, so the version may sit anywhere on the
    // screen.
    assertTrue(DemoHome.texts(about.getWindow().getDecorView()).contains("1.2.2 (3)"));

    about.findViewById(R.id.txt_licences).performClick();
    AppHost.advance(500);
    DialogFragment licences = (DialogFragment) about.getSupportFragmentManager().findFragmentByTag("dialog");
    assertTrue(licences instanceof LicensesDialog);
    WebView page = licences.getDialog().findViewById(R.id.license_wv);
    // Robolectric's WebView loads nothing, so the test checks the URL the page was asked to load.
    // It then opens and closes the asset itself, and AssetManager.open throws if the file is
    // missing from the assets.
    assertEquals("file:///android_asset/licencesDua.html", shadowOf(page).getLastLoadedUrl());
    about.getAssets().open("licencesDua.html").close();

    about.onBackPressed();
    about.findViewById(R.id.txt_terms).performClick();
    AppHost.advance(500);
    DialogFragment terms = (DialogFragment) about.getSupportFragmentManager().findFragmentByTag("dialog");
    assertTrue(terms instanceof TermsAgreementDialog);
    assertTrue(terms.getDialog().isShowing());
  }
}
