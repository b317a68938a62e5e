/*
 * One-message dialog: newInstance stores the string resource id under "messageRes" in the fragment
 * arguments, and onCreateDialog reads it back to set the message, so the id survives fragment
 * recreation. Its only button, OK, closes it.
 */
package com.dornevia.falcon.controls.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import com.dornevia.dua.R;
import com.dornevia.falcon.ScreenView;

import java.util.Objects;

/**
 * Shows a single message with an OK button.
 */
public class MessageDialog extends HelpDialogFragment {

    public static MessageDialog newInstance(ScreenView target, @StringRes int messageRes) {
        MessageDialog f = new MessageDialog();
        Bundle arguments = new Bundle();
        // Kept in the arguments rather than a field so the framework restores it along with the
        // fragment.
        arguments.putInt("messageRes", messageRes);
        f.setArguments(arguments);
        return f;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        // Same key as in newInstance; getInt returns 0 if the key is absent.
        int messageRes = Objects.requireNonNull(getArguments()).getInt("messageRes");
        return new AlertDialog.Builder(Objects.requireNonNull(getActivity()))
                .setMessage(messageRes)
                .setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        getDialog().dismiss();
                    }
                })
                .create();
    }
}
