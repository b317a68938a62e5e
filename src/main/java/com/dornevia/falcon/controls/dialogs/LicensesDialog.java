/*
 * Shows the bundled licences HTML page in a WebView inside a full-screen themed dialog with a
 * close button. onCreate sets the dialog style, and onCreateDialog builds a plain Dialog with that
 * theme. onCreateView inflates the layout, configures the WebView and loads the asset. The parent
 * adds the scroll-dependent top bar shadow if the layout provides its ids.
 */
package com.dornevia.falcon.controls.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dornevia.dua.R;

import java.util.Objects;

public class LicensesDialog extends ScrollShadowDialog {

  private final View.OnClickListener closeListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      dismiss();
    }
  };

  public static LicensesDialog newInstance() {
    return new LicensesDialog();
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Must precede onCreateDialog, whose getTheme() returns the style set here.
    setStyle(STYLE_NORMAL, R.style.AppTheme_Dialog_TermsScreen);
  }

  @SuppressLint("SetJavaScriptEnabled")
  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    View rootView = inflater.inflate(R.layout.dialog_licenses, container, false);
    rootView.findViewById(R.id.license_close_btn).setOnClickListener(closeListener);

    WebView webview = rootView.findViewById(R.id.license_wv);
    webview.setBackgroundColor(Color.TRANSPARENT);
    webview.setHorizontalScrollBarEnabled(false);
    webview.setHorizontalFadingEdgeEnabled(false);
    WebSettings webSettings = webview.getSettings();
    webSettings.setLoadWithOverviewMode(true);
    // Needed for the javascript: URLs run in onPageFinished to take effect.
    webSettings.setJavaScriptEnabled(true);
    webSettings.setUseWideViewPort(true);
    webSettings.setMinimumFontSize(40);

    webview.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageFinished(WebView view, String url) {
        // Runs after every finished load, so the left and bottom padding also applies to any page
        // later loaded in this view.
        view.loadUrl("javascript:(function(){ " +
                "document.body.style.paddingLeft = '60px'})();");
        view.loadUrl("javascript:(function(){ " +
                "document.body.style.paddingBottom = '24px'})();");
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Any link the page navigates to is opened in an external ACTION_VIEW activity; returning
        // true stops the WebView itself from leaving the licences page.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(request.getUrl().toString())));
        return true;
      }
    });
    webview.loadUrl("file:///android_asset/licencesDua.html");

    return rootView;
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = new Dialog(Objects.requireNonNull(getActivity()), getTheme());
    // Touches outside do not close it; the close button or the back key do.
    dialog.setCanceledOnTouchOutside(false);
    return dialog;
  }
}
