/*
 * Builds the help dialog for a failed initialization from string resources: a title, a body and an
 * OK button with no listener, which the AlertDialog's default button handling closes.
 */
package com.dornevia.falcon.connection.initializationfailure;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.dornevia.dua.R;
import com.dornevia.falcon.controls.dialogs.HelpDialogFragment;

/**
 * Help for a failed initialization: turn Bluetooth off and on again, then reconnect.
 */
public class InitializationFailureDialog extends HelpDialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireActivity throws if the fragment is not attached.
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.initialization_failure_help_title)
                .setMessage(R.string.initialization_failure_help_body)
                .setPositiveButton(R.string.general_ok, null)
                .create();
    }
}
