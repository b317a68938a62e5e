/*
 * Bottom sheet that invites the user to try a sound feature, built from its own layout with a
 * title, body text, and try-it, later and don't-show buttons. The constructor inflates the layout
 * and binds the views, so the setters can be used right after construction, before the sheet is
 * shown. Each setter only forwards to its view.
 */
package com.dornevia.falcon.controls.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.dornevia.dua.R;

public class SoundSenseInvitationSheet extends BottomSheetDialog {
    /**
     * Package-private, and read by the tracked subclass to attach its own listeners.
     */
    Button laterButton;
    Button tryItButton;
    private TextView titleView;
    private TextView messageView;
    private Button dontShowButton;
    private View separator;

    public SoundSenseInvitationSheet(@NonNull Context context) {
        super(context);
        bindViews(context);
    }

    @Override
    public void setTitle(@StringRes int resId) {
        // Both title overloads set the dialog's window title and the visible title view.
        super.setTitle(resId);
        titleView.setText(resId);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        titleView.setText(title);
    }

    public void setBodyText(@StringRes int resId) {
        messageView.setText(resId);
    }

    public void setTryItClickListener(View.OnClickListener listener) {
        tryItButton.setOnClickListener(listener);
    }

    public void setDontShowClickListener(View.OnClickListener listener) {
        dontShowButton.setOnClickListener(listener);
    }

    public void setDontShowVisibility(int visibility) {
        dontShowButton.setVisibility(visibility);
    }

    public void setLaterClickListener(View.OnClickListener listener) {
        laterButton.setOnClickListener(listener);
    }

    @SuppressLint("InflateParams")
    private void bindViews(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View contentView = layoutInflater.inflate(R.layout.dialog_sound_sense_invitation, null);
        setContentView(contentView);

        separator = findViewById(R.id.separator);
        titleView = findViewById(R.id.title);
        messageView = findViewById(R.id.text);
        tryItButton = findViewById(R.id.btn_try_it);
        laterButton = findViewById(R.id.btn_later);
        dontShowButton = findViewById(R.id.btn_dont_show);
    }

    public void setLaterText(@StringRes int resId) {
        // Zero means no resource, and the layout's default text stays.
        if (resId != 0)
            laterButton.setText(resId);
    }

    @Override
    public void dismiss() {
        // Calling dismiss on a sheet that is not showing does nothing, so repeated calls, such as
        // from a click handler after the sheet has closed, have no effect.
        if (isShowing())
            super.dismiss();
    }

    public void setSeparatorVisibility(int visibility) {
        separator.setVisibility(visibility);
    }
}
