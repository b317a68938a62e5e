package com.dornevia.falcon.interactivepersonalization.base;

import android.os.Bundle;

import androidx.annotation.NonNull;

/**
 * Base presenter interface from which every presenter shall inherit.
 */
public interface MvpPresenter<V extends BaseView> {

    /**
     * Attach view to the presenter and perform any necessary initializations
     *
     * @param view The view to attach
     */
    void attachView(@NonNull V view);

    /**
     * Same as {@link #attachView(BaseView)}, but with an added {@link Bundle} argument holding
     * saved state.
     *
     * @param view          The view to attach.
     * @param savedInstance The saved instance.
     */
    void attachView(@NonNull V view, Bundle savedInstance);

    /**
     * Called when an attached view is detached. Implementations are responsible for cleaning up
     * the presenter properly. Generally, this entails removing references to the view instance
     * to avoid memory leaks
     */
    void detachView();

    /**
     * Called to determine whether there is an attached view.  Basically a null check of the view
     * instance.
     *
     * @return True if the view is attached; False otherwise
     */
    boolean isViewAttached();
}
