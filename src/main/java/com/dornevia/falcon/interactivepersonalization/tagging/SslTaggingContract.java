package com.dornevia.falcon.interactivepersonalization.tagging;

import androidx.lifecycle.LiveData;

import com.dornevia.falcon.interactivepersonalization.base.BaseView;
import com.dornevia.falcon.interactivepersonalization.base.MvpPresenter;

import java.util.List;

/**
 * The tagging page: one environment, then any number of actions.
 */
public interface SslTaggingContract {

    interface View extends BaseView {
        void setAvaliableEnvironments(List<SslTag> environments);

        void removeNonSelectedEnvironments();

        void displayTags(List<SslTag> availableEnvironments, List<SslTag> availableActions);

        void enableActions(boolean enabled, boolean withAnimation);

        void enableBack(boolean enabled);
    }

    interface Presenter extends MvpPresenter<View> {
        LiveData<Boolean> nextVisibility();

        /** Selects the environment, or deselects it when it is the selected one. */
        void onEnvironmentSelected(String key);

        void onEnvironmentDeselected(String key);

        void onActionSelected(String key);

        void onNextClicked();
    }
}
