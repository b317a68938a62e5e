/*
 * A view model for the turn-on-TV page, which companion.bind creates, gives its next callback and
 * attaches to the fragment. Each onShow sets a new click listener on the nextTurnOnTv button; the
 * listener disables the button and then calls the callback.
 */
package com.dornevia.falcon.ts3box.turnontv;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import com.dornevia.dua.R;
import com.dornevia.falcon.BaseFragment;
import com.dornevia.falcon.BaseViewModel;
import com.dornevia.falcon.ScreenView;

/**
 * View model of a TV box update page: its next button disables itself and moves the flow on.
 */
public final class TurnOnTvVm extends BaseViewModel {
    public static final Companion companion = new Companion();
    private Function0<Unit> onNextClicked;
    private final View containerView;

    public TurnOnTvVm(ScreenView model, BaseFragment fragment) {
        super(model, fragment);
        containerView = model.findViewById(R.id.topParent);
    }

    @Override
    public void onShow() {
        containerView.findViewById(R.id.nextTurnOnTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Keeps a double tap from moving the flow on twice; TurnOnTvFragment enables the
                // button again once the page is visible.
                view.setEnabled(false);
                onNextClicked.invoke();
            }
        });
    }

    @Override
    public void onHide() {}

    public static final class Companion {
        private Companion() {}

        public final void bind(ScreenView model, BaseFragment vmFragment, Function0<Unit> onNextClicked) {
            TurnOnTvVm vm = new TurnOnTvVm(model, vmFragment);
            // Set only here. A view model built with the constructor alone keeps this null, and a
            // click would then throw when invoke runs.
            vm.onNextClicked = onNextClicked;
            vmFragment.setViewModel(vm);
        }
    }
}
