/*
 * A dialog that reads the presenter once, when its view is built, and fills the progress circle,
 * the percentage and the text from it. It passes Continue and Finish clicks back to the presenter,
 * so setPresenter must be called before the view is created.
 */
package com.dornevia.falcon.interactivepersonalization.progress;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dornevia.dua.R;
import com.dornevia.falcon.interactivepersonalization.ProgressUtilsKt;
import com.dornevia.widexui.CircleProgressBar;

/**
 * Shows how far the learning has come, with the matching text, and lets the user go on or
 * finish with the result.
 */
public class IpProgressDialog extends DialogFragment implements IpProgressContract.View {
    private IpProgressContract.Presenter presenter;

    public void setPresenter(IpProgressContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_ip_progress, container, false);
        // The percentage text truncates the progress, so 67.8 shows as 67.
        double progress = presenter.getProgress();
        ((CircleProgressBar) view.findViewById(R.id.ipProgressCircle)).setProgress((float) progress);
        ((TextView) view.findViewById(R.id.ipProgressPercent)).setText(getString(R.string.ip_progress_percent, (int) progress));
        ((TextView) view.findViewById(R.id.ipProgressText)).setText(presenter.getProgressText());
        View continueButton = view.findViewById(R.id.ipProgressContinue);
        // Continue is hidden once the learning counts as complete, which leaves Finish as the only
        // button.
        continueButton.setVisibility(ProgressUtilsKt.isProgressCompleted(progress) ? View.GONE : View.VISIBLE);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onContinueClicked();
            }
        });
        view.findViewById(R.id.ipProgressFinish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With IpParentPresenter this dismisses the dialog and ends the session with the
                // result kept.
                presenter.onFinishClicked();
            }
        });
        return view;
    }
}
