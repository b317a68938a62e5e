/*
 * Shows the terms text in a full-screen themed dialog with a close button, with the scroll shadow
 * of the parent class. The style is set in onCreate so that getTheme() in onCreateDialog picks it
 * up. onCreateView inflates the layout and fills the two text views by joining string resources.
 */
package com.dornevia.falcon.controls.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dornevia.dua.R;

import java.util.Objects;

public class TermsAgreementDialog extends ScrollShadowDialog {

  private final View.OnClickListener closeListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Closes through the fragment, so the DialogFragment removes itself as well as the window.
      dismiss();
    }
  };

  public static TermsAgreementDialog newInstance() {
    return new TermsAgreementDialog();
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setStyle(STYLE_NORMAL, R.style.AppTheme_Dialog_TermsScreen);
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    View rootView = inflater.inflate(R.layout.dialog_terms_agreement, container, false);
    rootView.findViewById(R.id.terms_close_btn).setOnClickListener(closeListener);

    // The texts are built in code: parts 1 to 3 form one view's text and parts 4 and 5 the other,
    // with each part separated by one space.
    TextView appDevelopedBy = rootView.findViewById(R.id.app_developed_by);
    TextView copyright = rootView.findViewById(R.id.copy_right);

    // agreement texts
    String appDevelopedByText = getString(R.string.privacy_policy_terms_body_1)
        .concat(" ")
        .concat(getString(R.string.privacy_policy_terms_body_2))
        .concat(" ")
        .concat(getString(R.string.privacy_policy_terms_body_3));
    String copyrightText = getString(R.string.privacy_policy_terms_body_4)
        .concat(" ")
        .concat(getString(R.string.privacy_policy_terms_body_5));

    appDevelopedBy.setText(appDevelopedByText);
    copyright.setText(copyrightText);

    return rootView;
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = new Dialog(Objects.requireNonNull(getActivity()), getTheme());
    // Touches outside do not close it.
    dialog.setCanceledOnTouchOutside(false);
    return dialog;
  }
}
