package com.dornevia.falcon.interactivepersonalization.intro;

import com.dornevia.falcon.interactivepersonalization.base.ChildPresenter;
import com.dornevia.falcon.interactivepersonalization.childfragment.IpChildContract.IntroView;
import com.dornevia.falcon.interactivepersonalization.di.IpParentContract;

/**
 * The intro: "Got it" moves on to the next page when the intro is a page of the session, and
 * closes it when it was opened as help.
 */
public class IpIntroPresenter extends ChildPresenter<IpParentContract.Presenter, IntroView> {

    public IpIntroPresenter() {
        super(null, 1, null);
    }

    public void gotItClicked() {
        // The saved state is the fragment's arguments (see IpIntroFragment.onViewCreated).
        if (savedState != null && savedState.getBoolean("key_intro_not_requested", false)) {
            getParentPresenter().onIntroCompleted();
        } else {
            getView().closeIntro();
        }
    }
}
