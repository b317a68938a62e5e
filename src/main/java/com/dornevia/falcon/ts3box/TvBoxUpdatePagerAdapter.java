/*
 * Runs a five-page pager for the box update flow. The constructor builds one fragment per step in
 * a fixed order, and getItem hands those same instances to the base FragmentStatePagerAdapter. As
 * each page is instantiated, instantiateItem attaches the matching view model to it. The first
 * four pages get the shared model and the onNextClicked callback, while the update progress page
 * gets only the model. getScreenName names each position using that same order.
 */
package com.dornevia.falcon.ts3box;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import com.dornevia.falcon.ScreenView;
import com.dornevia.falcon.BaseFragment;
import com.dornevia.falcon.ts3box.parent.TvBoxUpdateParentModel;
import com.dornevia.falcon.ts3box.phonenear.PhoneNearTvFragment;
import com.dornevia.falcon.ts3box.phonenear.PhoneNearTvVm;
import com.dornevia.falcon.ts3box.pressbutton.PressButtonFragment;
import com.dornevia.falcon.ts3box.pressbutton.PressButtonVm;
import com.dornevia.falcon.ts3box.turnontv.TurnOnTvFragment;
import com.dornevia.falcon.ts3box.turnontv.TurnOnTvVm;
import com.dornevia.falcon.ts3box.updateprogress.UpdateBoxVm;
import com.dornevia.falcon.ts3box.updateprogress.UpdateProgressFragment;
import com.dornevia.falcon.ts3box.whatisnew.WhatIsNewFragment;
import com.dornevia.falcon.ts3box.whatisnew.WhatIsNewVm;

import java.util.ArrayList;

public final class TvBoxUpdatePagerAdapter extends FragmentStatePagerAdapter {
    private final TvBoxUpdateParentModel model;
    /**
     * Handed to the view model of every page except the update progress page.
     */
    private final Function0<Unit> onNextClicked;
    private final ArrayList<BaseFragment> fragments;
    public static final Companion companion = new Companion();

    public TvBoxUpdatePagerAdapter(@NonNull TvBoxUpdateParentModel model, FragmentManager fragmentManager, Function0<Unit> onNextClicked) {
        super(fragmentManager);
        Intrinsics.checkParameterIsNotNull(model, "model");
        Intrinsics.checkParameterIsNotNull(fragmentManager, "fragmentManager");
        Intrinsics.checkParameterIsNotNull(onNextClicked, "onNextClicked");
        this.model = model;
        this.onNextClicked = onNextClicked;
        // This order defines the page order, from position 0 (what's new) to position 4 (update
        // progress). getScreenName relies on it when mapping positions to names.
        this.fragments = CollectionsKt.arrayListOf(new BaseFragment[]{(BaseFragment)(new WhatIsNewFragment()), (BaseFragment)(new TurnOnTvFragment()), (BaseFragment)(new PhoneNearTvFragment()), (BaseFragment)(new PressButtonFragment()), (BaseFragment)(new UpdateProgressFragment())});
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Intrinsics.checkParameterIsNotNull(container, "container");
        // The base class either reuses a fragment already present for this position or calls
        // getItem, so the binding below runs on both paths. For the phone-near page, each pass
        // creates a new view model and sets it on the fragment.
        Object fragment = super.instantiateItem(container, position);
        Intrinsics.checkExpressionValueIsNotNull(fragment, "super.instantiateItem(container, position)");
        if (fragment instanceof WhatIsNewFragment) {
            WhatIsNewVm.Companion.bind((ScreenView)this.model, (BaseFragment)fragment, this.onNextClicked);
            return fragment;
        } else if (fragment instanceof TurnOnTvFragment) {
            TurnOnTvVm.companion.bind((ScreenView)this.model, (BaseFragment)fragment, this.onNextClicked);
            return fragment;
        } else if (fragment instanceof PhoneNearTvFragment) {
            PhoneNearTvVm.companion.bind((ScreenView)this.model, (BaseFragment)fragment, this.onNextClicked);
            return fragment;
        } else if (fragment instanceof PressButtonFragment) {
            PressButtonVm.companion.bind((ScreenView)this.model, (BaseFragment)fragment, this.onNextClicked);
            return fragment;
        } else {
            // Only the progress page is bound without the next callback; a fragment of any other
            // type is returned unbound.
            if (fragment instanceof UpdateProgressFragment) {
                UpdateBoxVm.Companion.bind((ScreenView)this.model, (BaseFragment)fragment);
            }

            return fragment;
        }
    }

    @Override
    public int getCount() {
        // Always five, the size of the list built in the constructor.
        return this.fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the prebuilt instance rather than creating one. A position outside 0 to 4 makes
        // ArrayList.get throw IndexOutOfBoundsException.
        Object item = this.fragments.get(position);
        Intrinsics.checkExpressionValueIsNotNull(item, "fragments[position]");
        return (Fragment)item;
    }

    /**
     * Maps a page position to its screen name in the constructor's list order; positions outside 0
     * to 4 fall to the default branch.
     */
    public final String getScreenName(int position) {
        switch(position) {
            case 0:
                return "show_page_ts3_whats_new";
            case 1:
                return "show_page_ts3_turn_on";
            case 2:
                return "show_page_ts3_place_phone";
            case 3:
                return "show_page_ts3_press_button";
            case 4:
                return "show_page_ts3_updating";
            default:
                return "";
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
