package com.dornevia.falcon.interactivepersonalization.di;

import android.content.Intent;
import android.os.Bundle;

import com.dornevia.falcon.feature.Screen;
import com.dornevia.falcon.interactivepersonalization.base.BaseView;
import com.dornevia.falcon.interactivepersonalization.progress.IpProgressContract;
import com.dornevia.falcon.service.storage.model.IpTag;

import java.util.HashMap;

/**
 * SoundSense Learn: the activity (View) and the presenter that runs the session, which the intro,
 * tagging and comparison pages report to.
 */
public interface IpParentContract {

    interface View extends BaseView {

        void nextIpStep();

        void updateNavigationProgress(double progress, boolean hasIntro, boolean progressBarVisible);

        void enableHelpButton(boolean isShown, boolean enabled);

        void animateRatingCompleted();

        void updateCircleProgressBar(double progress, boolean progressBarVisible);

        IpProgressContract.View showProgress(IpProgressContract.Presenter presenter);

        void showToolbarMenu(boolean show);

        void setCanceledResultAndFinish(HashMap<String, Object> extras);

        void setPositiveResultAndFinish(HashMap<String, Object> extras);

        void enableNextButton(boolean enabled, boolean visible);

        void enableExitButton(boolean enabled, boolean visible);

        void showScreen(Screen screen);

        void hideNavigationProgress(boolean visible);

        void showExitDemoModeDialog();

        void animateSwitchingSoundSettings(boolean asEndAction);

        void showIpSteps(boolean hasIntro, boolean hasTagging, int iterations);

        void autoSelectCurrentA();
    }

    interface Presenter {

        void start(View view, Bundle extras);

        void detach();

        void onNavigationClicked();

        void onExitClicked();

        void onProgressBarClicked();

        void onExitDemoClicked();

        void onExitDemoConfirmed();

        void onBackPressed();

        void onPagesReady();

        void onIntentReceived(Intent intent);

        /**
         * Enables and shows the Next button; both default to true, which the comparison page asks
         * for once both sounds were heard.
         */
        void updateNavigation(boolean nextEnabled, boolean nextVisible);

        void setHelpOnBoardingFinished(boolean finished);

        boolean isOnBoardingFinished();

        /**
         * The rating of the current pair, from the slider (0 = A much better, 100 = B much better).
         */
        void onProgressChanged(int progress);

        boolean shouldRestoreSelection();

        void restoreSelection();

        void applySoundProfileA();

        void applySoundProfileB();

        void onIntroCompleted();

        void onTaggingCompleted(IpTag tag);

        final class DefaultImpls {
            private DefaultImpls() {
            }

            /**
             * Bit 1 of the mask drops nextEnabled, bit 2 nextVisible; both default to true.
             */
            public static void updateNavigation$default(Presenter presenter, boolean nextEnabled, boolean nextVisible, int mask, Object unused) {
                presenter.updateNavigation((mask & 1) != 0 || nextEnabled, (mask & 2) != 0 || nextVisible);
            }
        }
    }
}
