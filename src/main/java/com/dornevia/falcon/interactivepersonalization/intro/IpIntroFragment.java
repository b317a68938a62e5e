/*
 * Shows the interactive personalization intro screen, whose single got-it button is handled by
 * IpIntroPresenter. The presenter is placed in the public field by injection, attached in
 * onViewCreated with the fragment arguments, and receives the button clicks. Instances come from
 * the Factory companion, which stores whether the page sits in a view pager. That flag alone
 * decides whether the fragment adds its options menu, and the menu's help item is then hidden and
 * disabled. closeIntro leaves by popping the back stack, and views are looked up once and cached
 * until the view is destroyed.
 */
package com.dornevia.falcon.interactivepersonalization.intro;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.os.BundleKt;

import kotlin.TuplesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.dornevia.android.util.ViewUtils;
import com.dornevia.dua.R;
import com.dornevia.falcon.interactivepersonalization.base.BaseInjectedFragment;
import com.dornevia.falcon.interactivepersonalization.childfragment.IpChildContract.IntroView;

import java.util.HashMap;

public final class IpIntroFragment extends BaseInjectedFragment implements IntroView {
    /**
     * Filled by IpIntroPresenterInjector; it must be set before onViewCreated, or access throws.
     */
    public IpIntroPresenter presenter;

    /**
     * Throws UninitializedPropertyAccessException instead of returning null when injection has not
     * happened.
     */
    public final IpIntroPresenter getPresenter() {
        IpIntroPresenter presenter = this.presenter;
        if (presenter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("presenter");
        }
        return presenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        ViewUtils.setStatusBarColorResource((Activity) ViewUtils.getFragmentActivity(this), R.color.black_fake_color);
        Bundle arguments = this.getArguments();
        // The options menu is requested only when the stored flag is true; with no arguments it
        // defaults to false.
        this.setHasOptionsMenu(arguments != null?arguments.getBoolean("key_intro_not_requested", false):false);
        View view = inflater.inflate(R.layout.fragment_ip_intro, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        IpIntroPresenter presenter = this.presenter;
        if (presenter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("presenter");
        }
        // The fragment arguments go to the presenter, so it can read the same flag the Factory
        // stored.
        presenter.attachView((IntroView)this, this.getArguments());
        ((Button) this.getCachedView(R.id.ipIntroGotIt)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                IpIntroFragment.this.getPresenter().gotItClicked();
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Intrinsics.checkParameterIsNotNull(menu, "menu");
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        // Clearing first replaces any items the activity already added, so only the help menu
        // remains.
        menu.clear();
        inflater.inflate(R.menu.ip_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Intrinsics.checkParameterIsNotNull(menu, "menu");
        MenuItem item = menu.findItem(R.id.action_ip_help);
        Drawable icon = item.getIcon();
        Intrinsics.checkExpressionValueIsNotNull(icon, "icon");
        // mutate keeps the zero alpha from spreading to other users of the same drawable; the item
        // stays in the layout but is invisible and cannot be tapped.
        icon.mutate().setAlpha(0);
        item.setEnabled(false);
    }

    @Override
    public void closeIntro() {
        // Leaves the intro by popping the top back-stack entry instead of finishing the activity.
        ViewUtils.getSupportFragmentManager(this).popBackStack();
    }

    @Override
    public View getCachedView(int id) {
        // The cache is created lazily on first lookup.
        if (this.viewCache2 == null) {
            this.viewCache2 = new HashMap<>();
        }
        View view = (View) this.viewCache2.get(id);
        if (view == null) {
            View root = this.getView();
            // Before the view exists, or after it is destroyed, the lookup returns null without
            // caching anything.
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            this.viewCache2.put(id, view);
        }
        return view;
    }

    @Override
    public void clearViewCache() {
        if (this.viewCache2 != null) {
            this.viewCache2.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing after the view is destroyed stops later lookups from returning views of the
        // discarded layout.
        this.clearViewCache();
    }

    public static final class Factory {
        public final IpIntroFragment newInstance(boolean partOfViewPager) {
            IpIntroFragment page = new IpIntroFragment();
            page.setArguments(BundleKt.bundleOf(TuplesKt.to("key_intro_not_requested", partOfViewPager)));
            return page;
        }

        /**
         * Generated default-argument form: bit 1 of mask set means the caller omitted the flag,
         * which then becomes false.
         */
        public static IpIntroFragment newInstance$default(IpIntroFragment.Factory factory, boolean partOfViewPager, int mask, Object unused) {
            if((mask & 1) != 0) {
                partOfViewPager = false;
            }

            return factory.newInstance(partOfViewPager);
        }

        private Factory() {
        }

        public Factory(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }

    private HashMap viewCache2;

    /**
     * Shared Factory instance used to create new pages.
     */
    public static final IpIntroFragment.Factory companion = new IpIntroFragment.Factory((DefaultConstructorMarker)null);

}
