/*
 * Confirmation dialog for deleting a personal program. newInstance keeps the screen view in a
 * field and the program key in the arguments; onCreate reads the key back into a field. OK closes
 * the dialog and asks the home view model to delete that program, and Cancel only closes it.
 */
package com.dornevia.falcon.controls.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.dornevia.dua.R;
import com.dornevia.falcon.ScreenView;
import com.dornevia.falcon.home.HomeViewModel;

import java.util.Objects;

/**
 * Confirms deleting a personal program. OK hands the program key to the home screen, which
 * deletes it.
 */
public class ProgramDeleteDialog extends HelpDialogFragment {

    /**
     * Held only in memory, not in the arguments bundle.
     */
    private ScreenView target;
    /**
     * Filled in onCreate from the arguments, before onCreateDialog can use it.
     */
    private int programKey;

    public static ProgramDeleteDialog newInstance(ScreenView target, int programKey) {
        ProgramDeleteDialog f = new ProgramDeleteDialog();
        f.target = target;
        Bundle arguments = new Bundle();
        // The key goes into the arguments so it is still there when the fragment is recreated.
        arguments.putInt("programKey", programKey);
        f.setArguments(arguments);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireNonNull throws if the dialog was made without newInstance and so has no
        // arguments.
        programKey = Objects.requireNonNull(getArguments()).getInt("programKey");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        return new AlertDialog.Builder(Objects.requireNonNull(getActivity()))
                .setTitle(R.string.programs_delete)
                .setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        getDialog().dismiss();
                        // A recreated dialog has lost its target and does nothing.
                        if (target instanceof HomeViewModel) {
                            ((HomeViewModel) target).deletePersonalProgram(programKey);
                        }
                    }
                })
                .setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        getDialog().dismiss();
                    }
                })
                .create();
    }
}
