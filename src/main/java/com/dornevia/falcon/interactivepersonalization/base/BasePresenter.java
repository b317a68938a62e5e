/*
 * Presenter base holding one view reference. isViewAttached only checks that reference for null,
 * so detachView must be called to release the view and report it as detached.
 */
package com.dornevia.falcon.interactivepersonalization.base;

import android.os.Bundle;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

public class BasePresenter<V extends BaseView> implements MvpPresenter<V> {

    protected Bundle savedState;
    private V view;

    @Override
    public void attachView(@NonNull V view, Bundle savedInstance) {
        // The bundle is stored even when null, replacing earlier saved state. Delegating
        // afterwards lets subclasses that override the one-argument attach still run their logic.
        this.savedState = savedInstance;
        attachView(view);
    }

    @Override
    @CallSuper
    public void attachView(@NonNull V view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public boolean isViewAttached() {
        return view != null;
    }

    public V getView() {
        return view;
    }
}
