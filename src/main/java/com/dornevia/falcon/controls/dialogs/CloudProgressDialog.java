/*
 * Shows a progress dialog with a waiting message that the user cannot cancel. newInstance fixes
 * the non-cancelable flag and an empty argument bundle, and onCreateDialog builds the dialog with
 * the cloud progress style each time it is created.
 */
package com.dornevia.falcon.controls.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.dornevia.dua.R;
import com.dornevia.falcon.ScreenView;

public class CloudProgressDialog extends HelpDialogFragment {

    private ScreenView target;

    public static CloudProgressDialog newInstance(ScreenView target) {
        CloudProgressDialog f = new CloudProgressDialog();
        // Set on the fragment, so the back key and outside taps do not close it; only code can
        // dismiss it.
        f.setCancelable(false);
        f.setTarget(target);
        f.setArguments(new Bundle());
        return f;
    }

    private void setTarget(ScreenView target) {
        this.target = target;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        ProgressDialog progressDialog = new ProgressDialog(getActivity(), R.style.ProgressDialogCloud);
        // The message comes from the activity, since target lives only in a field, not in the arguments.
        progressDialog.setMessage(getActivity().getString(R.string.edit_background_waiting));
        return progressDialog;
    }
}
