/*
 * Fragment base that runs Dagger injection on attach and memoizes findViewById results by view id.
 * The memo is cleared in onDestroyView, so lookups after a new view is created query the new root
 * rather than returning views from the destroyed hierarchy.
 */
package com.dornevia.falcon.interactivepersonalization.base;

import android.content.Context;
import android.view.View;

import dagger.android.support.AndroidSupportInjection;

import java.util.HashMap;

public abstract class BaseInjectedFragment extends BaseLoggingFragment {

    private HashMap viewCache;

    @Override
    public void onAttach(Context context) {
        // Injection runs before super.onAttach, so injected fields are already set when the
        // parent's attach logic and any later subclass code run.
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
    }

    public View getCachedView(int viewId) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }

        View currentView = (View) viewCache.get(viewId);
        if (currentView == null) {

            View rootView;
            // Without a root view nothing is cached, so a call made later, once the view exists,
            // still performs the real lookup.
            if ((rootView = getView()) == null) {
                return null;
            }
            currentView = rootView.findViewById(viewId);
            // A null result from findViewById is stored too, but it reads back as missing, so that
            // id is looked up again on the next call.
            viewCache.put(viewId, currentView);
        }
        return currentView;
    }

    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }
}
