/*
 * Informational dialog about a conflicting program location, with a title, a text and one OK
 * button that closes it; it keeps no state and reports no choice back.
 */
package com.dornevia.falcon.controls.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.dornevia.dua.R;
import com.dornevia.falcon.ScreenView;

import java.util.Objects;

/**
 * Tells that a program location cannot be added where it overlaps another program's location.
 */
public class GeofenceDialog extends HelpDialogFragment {

    public static GeofenceDialog newInstance(ScreenView target) {
        return new GeofenceDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        // The activity is checked with requireNonNull, so building the dialog while detached
        // throws NullPointerException.
        return new AlertDialog.Builder(Objects.requireNonNull(getActivity()))
                .setTitle(R.string.geofence_conflict_title)
                .setMessage(R.string.geofence_conflict_text)
                .setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Only closes the dialog; no caller is told.
                        getDialog().dismiss();
                    }
                })
                .create();
    }
}
