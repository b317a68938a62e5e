/*
 * Public static entry points that each forward unchanged to the same-named method of the
 * package-private AndroidExtensionUtils, which holds the null checks and logic. The two classes
 * call each other: setStatusBarColorResource and the two-argument toMap in AndroidExtensionUtils
 * go back through ViewUtils, so removing a forwarder here breaks those paths.
 */
package com.dornevia.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.animation.Animation;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import kotlin.Metadata;
import kotlin.jvm.functions.Function1;

import java.util.Map;

@Metadata(mv = {1, 1, 13}, d1 = "com/dornevia/android/utils/AndroidExtensionUtils__AndroidExtensionsKt")
public final class ViewUtils {
    public static final float getFloat(Resources $receiver, @DimenRes int resId) {
        return AndroidExtensionUtils.getFloat($receiver, resId);
    }

    // Ids are tried in the given order and the first hit is returned; no match or no ids gives
    // null, and the result is cast unchecked to T.
    public static final <T extends View> T findFirstViewById(View $receiver, int... anyIds) {
        return AndroidExtensionUtils.findFirstViewById($receiver, anyIds);
    }

    public static final Animation loadAnimation(Context $receiver, int resId) {
        return AndroidExtensionUtils.loadAnimation($receiver, resId);
    }

    // Only FragmentStatePagerAdapter and FragmentPagerAdapter adapters yield a fragment, taken
    // from instantiateItem at the current page; no adapter or another kind gives null.
    public static final Fragment getCurrentFragment(ViewPager $receiver) {
        return AndroidExtensionUtils.getCurrentFragment($receiver);
    }

    // requireActivity throws IllegalStateException when the fragment is not attached to an
    // activity.
    public static final FragmentActivity getFragmentActivity(Fragment $receiver) {
        return AndroidExtensionUtils.getFragmentActivity($receiver);
    }

    // The map starts sized to the collection size, or 16 for other iterables; elements mapping to
    // the same key overwrite earlier ones.
    public static final <K, T> Map<K, T> toMap(Iterable<? extends T> $receiver, Function1<? super T, ? extends K> mapper) {
        return AndroidExtensionUtils.toMap($receiver, mapper);
    }

    public static final <K, T> Map<K, T> toMap(Iterable<? extends T> $receiver, Map<K, T> destination, Function1<? super T, ? extends K> mapper) {
        return AndroidExtensionUtils.toMap($receiver, destination, mapper);
    }

    public static final void setStatusBarColor(Activity $receiver, @ColorInt int color) {
        AndroidExtensionUtils.setStatusBarColor($receiver, color);
    }

    public static final void makeInvisible(View $receiver) {
        AndroidExtensionUtils.makeInvisible($receiver);
    }

    // False hides the view with GONE, not INVISIBLE.
    public static final void setVisible(View $receiver, boolean value) {
        AndroidExtensionUtils.setVisible($receiver, value);
    }

    public static final FragmentManager getSupportFragmentManager(Fragment $receiver) {
        return AndroidExtensionUtils.getSupportFragmentManager($receiver);
    }

    public static final void setStatusBarColorResource(Activity $receiver, @ColorRes int color) {
        AndroidExtensionUtils.setStatusBarColorResource($receiver, color);
    }

    public static final void performSilentClick(View $receiver) {
        AndroidExtensionUtils.performSilentClick($receiver);
    }

    public static final void makeVisible(View $receiver) {
        AndroidExtensionUtils.makeVisible($receiver);
    }
}
