/*
 * Asks the user to confirm leaving demo mode. The exit is carried out either by a target screen
 * that implements LifecycleListener or by a click listener supplied to the second factory. OK
 * tries the target first, then the listener, and closes the dialog; Cancel only closes it.
 */
package com.dornevia.falcon.controls.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.dornevia.dua.R;
import com.dornevia.falcon.LifecycleListener;
import com.dornevia.falcon.ScreenView;

import java.util.Objects;

public class DemoModeExitDialog extends HelpDialogFragment {
    private ScreenView target;
    /**
     * Set only through newInstanceWithListener or setClickListener, and used when no
     * LifecycleListener target is present.
     */
    private DialogInterface.OnClickListener clickListener;

    public static DemoModeExitDialog newInstanceWithTarget(ScreenView target) {
        DemoModeExitDialog f = new DemoModeExitDialog();
        f.setTarget(target);
        f.setArguments(new Bundle());
        return f;
    }

    public static DemoModeExitDialog newInstanceWithListener(DialogInterface.OnClickListener clickListener) {
        // Reuses the target factory with a null target, so the listener path is the one OK takes.
        DemoModeExitDialog f = newInstanceWithTarget(null);
        f.setClickListener(clickListener);
        return f;
    }

    private void setTarget(ScreenView target) {
        this.target = target;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));
        builder.setTitle(R.string.demo_mode_exit)
                .setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // A target that is not a LifecycleListener falls through to the listener;
                        // if neither is set, OK just dismisses.
                        if (target != null && target instanceof LifecycleListener) {
                            ((LifecycleListener) target).exitDemoMode();
                        } else if (clickListener != null) {
                            clickListener.onClick(dialog, id);
                        }
                        getDialog().dismiss();

                    }
                })
                .setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        getDialog().dismiss();
                    }
                });

        return builder.create();
    }

    /**
     * Both target and listener live in fields, not arguments, so after the system recreates the
     * fragment, OK only dismisses.
     */
    public void setClickListener(DialogInterface.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
