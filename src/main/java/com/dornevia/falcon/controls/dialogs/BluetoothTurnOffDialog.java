/*
 * Confirmation dialog shown before Bluetooth is turned off. A caller gets an instance from
 * newInstance, registers a listener and shows it; OK closes the dialog and then calls the
 * listener, while Cancel only closes it.
 */
package com.dornevia.falcon.controls.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.dornevia.dua.R;

import java.util.Objects;

/**
 * Asks before turning the hearing aids' Bluetooth off. OK tells the listener.
 */
public class BluetoothTurnOffDialog extends HelpDialogFragment {

    /**
     * Not stored in the arguments, so after the fragment is recreated it is null until set again,
     * and OK then only closes the dialog.
     */
    private BluetoothTurnOffListener listener;

    public static BluetoothTurnOffDialog newInstance() {
        BluetoothTurnOffDialog f = new BluetoothTurnOffDialog();
        // An empty bundle, so getArguments returns a bundle for instances made here.
        f.setArguments(new Bundle());
        return f;
    }

    public void setBluetoothTurnOffListener(BluetoothTurnOffListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        return new AlertDialog.Builder(Objects.requireNonNull(getActivity()))
                .setTitle(R.string.bt_turn_off_title)
                .setMessage(R.string.bt_turn_off_body)
                .setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        getDialog().dismiss();
                        // With no listener registered, OK still closes the dialog.
                        if (listener != null) {
                            listener.onBluetoothTurnOffClicked();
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

    /**
     * Called only from the OK button.
     */
    public interface BluetoothTurnOffListener {
        void onBluetoothTurnOffClicked();
    }
}
