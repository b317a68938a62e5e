/*
 * View model for the phone-near step. bind constructs it for a fragment, stores the next callback
 * and attaches it to the fragment. onShow wires the next button so a tap disables it and then runs
 * that callback. Views are looked up inside the model's topParent view rather than the fragment's
 * own view, and are cached by id.
 */
package com.dornevia.falcon.ts3box.phonenear;

import android.view.View;
import android.widget.TextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import com.dornevia.dua.R;
import com.dornevia.falcon.ScreenView;
import com.dornevia.falcon.BaseViewModel;
import com.dornevia.falcon.BaseFragment;

import java.util.HashMap;

public final class PhoneNearTvVm extends BaseViewModel {
    public static final Companion companion = new Companion();
    private Function0<Unit> onNextClicked;
    // Views looked up by id inside the container view
    private HashMap findViewCache;
    private final View containerView;

    public PhoneNearTvVm(ScreenView model, BaseFragment fragment) {
        super(model, fragment);
        Intrinsics.checkParameterIsNotNull(model, "model");
        Intrinsics.checkParameterIsNotNull(fragment, "fragment");
        View view = model.findViewById(R.id.topParent);
        Intrinsics.checkExpressionValueIsNotNull(view, "model.findViewById(R.id.topParent)");
        // Resolved once here; every findCachedViewById search starts from this view.
        containerView = view;
    }

    // Throws if the callback was never set
    public static final Function0 getOnNextClicked(PhoneNearTvVm vm) {
        Function0<Unit> callback = vm.onNextClicked;
        if (callback == null) {
            Intrinsics.throwUninitializedPropertyAccessException("onNextClicked");
        }
        return callback;
    }

    public static final void setOnNextClicked(PhoneNearTvVm vm, Function0 callback) {
        vm.onNextClicked = callback;
    }

    public View getContainerView() {
        return containerView;
    }

    @Override
    public void onShow() {
        ((TextView) findCachedViewById(com.dornevia.falcon.R.id.nextPhoneNear)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Disabling before invoking keeps repeat taps from firing the callback again.
                // PhoneNearTvFragment turns the button back on when the page becomes visible.
                TextView nextButton = (TextView) PhoneNearTvVm.this.findCachedViewById(com.dornevia.falcon.R.id.nextPhoneNear);
                Intrinsics.checkExpressionValueIsNotNull(nextButton, "nextPhoneNear");
                nextButton.setEnabled(false);
                PhoneNearTvVm.getOnNextClicked(PhoneNearTvVm.this).invoke();
            }
        });
    }

    public View findCachedViewById(int id) {
        if (findViewCache == null) {
            findViewCache = new HashMap();
        }
        // A miss or a stored null searches containerView again. Views that were found stay cached
        // for as long as this instance lives, since nothing in this class clears the map.
        View view = (View) findViewCache.get(id);
        if (view == null) {
            View rootView = getContainerView();
            if (rootView == null) {
                return null;
            }
            view = rootView.findViewById(id);
            findViewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void onHide() {}

    public static final class Companion {
        private Companion() {}

        public final void bind(ScreenView model, BaseFragment vmFragment, Function0<Unit> onNextClicked) {
            Intrinsics.checkParameterIsNotNull(model, "model");
            Intrinsics.checkParameterIsNotNull(vmFragment, "vmFragment");
            Intrinsics.checkParameterIsNotNull(onNextClicked, "onNextClicked");
            // Each call builds a new view model, so a page the adapter instantiates again gets a
            // fresh one. The callback is stored before the view model is attached, so
            // getOnNextClicked finds it set when a click arrives.
            PhoneNearTvVm vm = new PhoneNearTvVm(model, vmFragment);
            PhoneNearTvVm.setOnNextClicked(vm, onNextClicked);
            vmFragment.setViewModel((BaseViewModel) vm);
        }
    }
}
