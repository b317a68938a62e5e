/*
 * Shows a title and an animated loading indicator while searching for the hearing aid signal,
 * without dimming or taking focus from the screen behind. onCreateDialog builds the dialog and
 * keeps the indicator, and onCreateView then adjusts the window of the dialog already built. The
 * indicator is started in onResume and stopped in onPause.
 */
package com.dornevia.falcon.controls.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.dornevia.dua.R;
import com.dornevia.widexui.dot_animation.AVLoadingIndicatorView;

import java.util.Objects;

public class SearchingForHearingAidDialog extends HelpDialogFragment {

    /**
     * Assigned in onCreateDialog, which the fragment runs before onResume, so the lifecycle
     * methods find it set.
     */
    private AVLoadingIndicatorView loadingIndicator;

    public static SearchingForHearingAidDialog newInstance() {
        SearchingForHearingAidDialog f = new SearchingForHearingAidDialog();
        f.setArguments(new Bundle());
        return f;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // onCreateDialog has already run by now, so getDialog() returns the dialog built there.
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.round_corners_background);
            // The window does not take key focus, so input stays with the screen behind.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            // The screen behind keeps its normal brightness.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        // Outside touches do not close it.
        dialog.setCanceledOnTouchOutside(false);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        View dialogLayout = Objects.requireNonNull(getActivity()).getLayoutInflater().inflate(R.layout.dialog_searching_for_your_ha, null);
        loadingIndicator = dialogLayout.findViewById(R.id.imgLoading);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder
                .setTitle(R.string.findmyhas_search_signal)
                .setView(dialogLayout);

        return builder.create();
    }

    @Override
    public void onResume() {
        // show() on every resume and hide() on every pause, so the two calls always alternate.
        loadingIndicator.show();
        super.onResume();
    }

    @Override
    public void onPause() {
        loadingIndicator.hide();
        super.onPause();
    }
}
