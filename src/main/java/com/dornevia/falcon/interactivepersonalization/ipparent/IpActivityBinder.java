package com.dornevia.falcon.interactivepersonalization.ipparent;

import androidx.fragment.app.Fragment;

import com.dornevia.falcon.interactivepersonalization.di.IpParentContract;

/**
 * Writes injected dependencies straight into IpActivity fields, so those fields cannot be private.
 */
public final class IpActivityBinder {

    public static void setPresenter(IpActivity activity, IpParentContract.IpParentPresenter presenter) {
        activity.presenter = presenter;
    }

    public static void setFragmentStack(IpActivity activity, a.a.e<Fragment> fragmentStack) {
        activity.fragmentStack = fragmentStack;
    }
}
