/*
 * Assigns a presenter and a fragment injector directly to an IpActivity's fields, so the
 * activity's dependencies can be set from code outside the activity.
 */
package com.dornevia.falcon.interactivepersonalization.ipparent;

import dagger.android.DispatchingAndroidInjector;

import com.dornevia.falcon.interactivepersonalization.di.IpParentContract;

public final class IpActivityBinder {

    public static void setPresenter(IpActivity activity, IpParentContract.Presenter presenter) {
        activity.presenter = presenter;
    }

    public static void setFragmentStack(IpActivity activity, DispatchingAndroidInjector<Object> fragmentStack) {
        activity.fragmentInjector = fragmentStack;
    }
}
