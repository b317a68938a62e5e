/*
 * Fragment for the phone-near step. It inflates its layout and, each time the pager makes it
 * visible, re-enables the next button that PhoneNearTvVm disables on click. It looks views up
 * through a per-view cache that is emptied when the view is destroyed.
 */
package com.dornevia.falcon.ts3box.phonenear;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

import com.dornevia.dua.R;
import com.dornevia.falcon.BaseFragment;

import java.util.HashMap;

public final class PhoneNearTvFragment extends BaseFragment {
    // Views looked up by id, kept until the view is destroyed
    private HashMap findViewCache;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        // Inflated with no parent, so the root is not attached here and attachment is left to the
        // fragment manager.
        View view = inflater.inflate(R.layout.fragment_update_tv_box_phone_near, null, false);
        Intrinsics.checkExpressionValueIsNotNull(view, "inflater.inflate(\n      \u2026_phone_near, null, false)");
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Skipped while the view does not exist yet, because the lookup then returns null from the
        // getView check.
        if (isVisibleToUser && (TextView) findCachedViewById(com.dornevia.falcon.R.id.nextPhoneNear) != null) {
            TextView nextButton = (TextView) findCachedViewById(com.dornevia.falcon.R.id.nextPhoneNear);
            Intrinsics.checkExpressionValueIsNotNull(nextButton, "nextPhoneNear");
            nextButton.setEnabled(true);
        }
    }

    public View findCachedViewById(int id) {
        if (findViewCache == null) {
            findViewCache = new HashMap();
        }
        // A miss, including a stored null, falls through to findViewById again, so an id that was
        // not found is retried on every call.
        View view = (View) findViewCache.get(id);
        if (view == null) {
            View rootView = getView();
            if (rootView == null) {
                return null;
            }
            view = rootView.findViewById(id);
            findViewCache.put(id, view);
        }
        return view;
    }

    public void clearFindViewByIdCache() {
        if (findViewCache != null) {
            findViewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing drops views from the old hierarchy so a recreated view is looked up afresh
        // rather than served stale entries.
        clearFindViewByIdCache();
    }
}
