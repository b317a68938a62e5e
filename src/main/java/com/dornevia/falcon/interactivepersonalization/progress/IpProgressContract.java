package com.dornevia.falcon.interactivepersonalization.progress;

/**
 * The learning-progress dialog: how far the session is, and whether to go on or finish.
 */
public interface IpProgressContract {

    interface View {
        void dismiss();
    }

    interface Presenter {
        double getProgress();

        int getProgressText();

        void onContinueClicked();

        void onFinishClicked();
    }
}
