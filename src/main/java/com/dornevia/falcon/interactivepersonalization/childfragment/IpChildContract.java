/*
 * Groups three view and presenter interfaces: IpChildPresenter is an MvpPresenter bound to
 * IpChildView, while IntroView stands alone with a single call. The contract holds declarations
 * only; the implementing classes do the work.
 */
package com.dornevia.falcon.interactivepersonalization.childfragment;

import androidx.annotation.IdRes;
import androidx.annotation.StringRes;

import com.dornevia.falcon.interactivepersonalization.base.BaseView;
import com.dornevia.falcon.interactivepersonalization.base.MvpPresenter;

/**
 * The A/B comparison page and the intro page.
 */
public interface IpChildContract {

    interface IpChildView extends BaseView {
        void showHelp();

        void setHelpState(boolean helpEnabled, boolean helpShown);

        void resetProfileSelection();

        void selectSoundProfile(boolean isProgressBarVisible);

        void showGeneratedSettings();

        void disableProfileSelection();

        void setPreferredProfileText(String textIdentifier);

        void onSoundProfileChanged(@IdRes int id);

        void showWaveAnimation(@IdRes int id);

        void hideWaveAnimation(@IdRes int id);

        void setPreferredProfileTextRes(@StringRes int textRes);

        void setActiveSoundProfileText(@IdRes int profileId);

        void showSliderOnboardingTooltip();

        void showNextOnboardingTooltipOnResume();

        void showSliderTooltip();

        void showNextTooltip();
    }

    interface IpChildPresenter extends MvpPresenter<IpChildView> {
        void setHelpDemanded(boolean value);

        void setHasHelpOnBoardingFinished(boolean value);

        void nextClicked();

        void progressChanged(int progress);

        void resetProfileSelection();

        void enableNextButton();

        void allAnimationsCompleted();

        void applyProgressFeedback(int progress);

        void profileClick(@IdRes int profileId);

        void showShowcase(boolean restart);
    }

    interface IntroView extends BaseView {
        void closeIntro();
    }
}
