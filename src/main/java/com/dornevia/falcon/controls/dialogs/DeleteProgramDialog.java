/*
 * Asks the user to confirm deleting a program, or tells them that deletion is not possible,
 * depending on the connection state of the target screen. newInstance puts the program key in the
 * arguments and the target in a field. onCreate reads the key and picks the dialog type, and
 * onCreateDialog then builds the matching variant. A confirmed deletion is handed to the target's
 * deleteTvProgram.
 */
package com.dornevia.falcon.controls.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.dornevia.dua.R;
import com.dornevia.falcon.ScreenView;
import com.dornevia.falcon.features.FeaturesScreen;
import com.dornevia.falcon.home.HomeViewModel;
import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState2;

import java.util.Objects;

public class DeleteProgramDialog extends HelpDialogFragment {

    private ScreenView target;
    /**
     * Read back from the arguments in onCreate, so it survives recreation even when target does
     * not.
     */
    private int programKey;
    /**
     * 1 builds the confirm-and-delete variant and 2 the 'not possible' notice; it stays 1 when the
     * target is neither a HomeViewModel nor a FeaturesScreen.
     */
    private int dialogType = 1;

    public static DeleteProgramDialog newInstance(ScreenView target, int programKey) {
        DeleteProgramDialog f = new DeleteProgramDialog();
        f.setTarget(target);

        Bundle arguments = new Bundle();
        arguments.putInt("programKey", programKey);
        f.setArguments(arguments);
        return f;
    }

    private void setTarget(ScreenView target) {
        this.target = target;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        programKey = Objects.requireNonNull(getArguments()).getInt("programKey");

        // Must run here, before onCreateDialog, which reads dialogType to choose the variant.
        updateDialogType();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));

        switch (dialogType) {
            case 1:
                builder.setTitle(R.string.programs_delete)
                        .setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Only a HomeViewModel target can remove the program; a missing
                                // target (after recreation) or any other type does nothing.
                                getDialog().dismiss();
                                if (target instanceof HomeViewModel) {
                                    ((HomeViewModel) target).deleteTvProgram(programKey);
                                }
                            }
                        })
                        .setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                getDialog().dismiss();
                            }
                        });
                break;
            // Notice only, with a single OK button and no delete action.
            case 2:
                builder.setMessage(R.string.programs_tvplay_deletenotpossible)
                        .setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                getDialog().dismiss();
                            }
                        });
                break;
        }


        return builder.create();
    }

    /**
     * Both target kinds map the same way: LeftOfTwo or RightOfTwo gives 2, and any other state
     * gives 1. For example, a HomeViewModel reporting RightOfTwo yields the notice instead of the
     * delete prompt.
     */
    private void updateDialogType() {
        if (target instanceof HomeViewModel) {
            // Reads the current status once, so a later change of state does not change the type
            // of a dialog already created.
            ConnectionState2 connectionState = ((HomeViewModel) target).getStatus().get();
            switch (connectionState) {
                case LeftOfTwo:
                case RightOfTwo:
                    dialogType = 2;
                    break;
                default:
                    dialogType = 1;
                    break;
            }
        } else if (target instanceof FeaturesScreen) {
            ConnectionState2 connectionState = ((FeaturesScreen) target).getConnectionState().get();
            switch (connectionState) {
                case LeftOfTwo:
                case RightOfTwo:
                    dialogType = 2;
                    break;
                default:
                    dialogType = 1;
                    break;
            }
        }
    }
}
