/*
 * Dialog shown when no more personal programs can be created. The connection state and program
 * count travel in the arguments, and onCreateDialog chooses one of two forms from the state. With
 * LeftOfTwo or RightOfTwo it shows only the not-possible message and an OK that closes it;
 * otherwise it shows the limit title, a body formatted with the count, an OK that closes the
 * dialog and calls the listener, and Cancel.
 */
package com.dornevia.falcon.controls.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.dornevia.dua.R;
import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState2;

import java.util.Objects;

/**
 * Tells that the limit of personal programs is reached. OK lets the caller try again; with one
 * of two aids missing it only states that creating a program is not possible.
 */
public class ProgramLimitDialog extends HelpDialogFragment {

    /**
     * Set by the caller after newInstance and not kept in the arguments, so a recreated dialog has
     * none.
     */
    private ProgramLimitListener listener;

    public static ProgramLimitDialog newInstance(ConnectionState2 connectionState, int programCount) {
        ProgramLimitDialog f = new ProgramLimitDialog();
        Bundle arguments = new Bundle();
        // The enum is stored as a Serializable and cast back in onCreateDialog.
        arguments.putSerializable("connectionState", connectionState);
        arguments.putInt("programCount", programCount);
        f.setArguments(arguments);
        return f;
    }

    public void setListener(ProgramLimitListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        Bundle arguments = Objects.requireNonNull(getArguments());
        ConnectionState2 connectionState = (ConnectionState2) arguments.getSerializable("connectionState");
        AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));
        // Any other state, or none stored, takes the limit branch.
        if (connectionState == ConnectionState2.LeftOfTwo || connectionState == ConnectionState2.RightOfTwo) {
            builder.setMessage(R.string.programs_createnotpossible)
                    .setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            // This branch never calls the listener.
                            getDialog().dismiss();
                        }
                    });
        } else {
            // getString formats the stored count into the body string's placeholder.
            builder.setTitle(R.string.programs_limit_title)
                    .setMessage(getString(R.string.programs_limit_body, arguments.getInt("programCount")))
                    .setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            getDialog().dismiss();
                            // Without a listener, OK only closes the dialog.
                            if (listener != null) {
                                listener.onOkClicked();
                            }
                        }
                    })
                    .setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            getDialog().dismiss();
                        }
                    });
        }
        return builder.create();
    }

    public interface ProgramLimitListener {
        void onOkClicked();
    }
}
