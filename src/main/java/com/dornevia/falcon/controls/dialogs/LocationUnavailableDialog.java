/*
 * Shows a title and a message, given as string resource ids, with a single OK button as the only
 * way to close it. The ids travel in the argument bundle, so the dialog rebuilds the same text
 * after the system recreates the fragment.
 */
package com.dornevia.falcon.controls.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import com.dornevia.dua.R;

import java.util.Objects;

public class LocationUnavailableDialog extends HelpDialogFragment {
    public static LocationUnavailableDialog newInstance(
            @StringRes int titleResId,
            @StringRes int messageResId
    ) {
        LocationUnavailableDialog f = new LocationUnavailableDialog();
        Bundle arguments = new Bundle();

        // These keys are read back in onCreateDialog, and the two sets must match exactly.
        arguments.putInt("location_unavailable_title_key", titleResId);
        arguments.putInt("location_unavailable_message_key", messageResId);
        f.setArguments(arguments);
        f.setCancelable(false);
        return f;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));

        // getArguments is checked for null once; the second call relies on the same bundle being
        // present.
        builder
                .setTitle(Objects.requireNonNull(getArguments()).getInt("location_unavailable_title_key"))
                .setMessage(getArguments().getInt("location_unavailable_message_key"))
                .setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        getDialog().dismiss();
                    }
                });

        return builder.create();
    }
}
