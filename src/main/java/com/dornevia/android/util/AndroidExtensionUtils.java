package com.dornevia.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import kotlin.Metadata;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

@Metadata(mv = {1, 1, 13}, d1 = "\0\u0094\u0001\n\0\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0003\n\u0002\u0018\u0002\n\u0002\b\u0003\n\u0002\u0018\u0002\n\u0002\b\u0003\n\u0002\u0010\u000b\n\0\n\u0002\u0018\u0002\n\u0002\b\u0004\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0010\b\n\0\n\u0002\u0010\u001c\n\u0002\b\u0004\n\u0002\u0010\u0015\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u0007\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0007\n\u0002\u0010$\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010%\n\u0002\b\u0002\n\u0002\u0010\r\n\0\u001a\u0006\u0010\u0018\u001a\u00020\u000e\u001a\u0006\u0010\u0019\u001a\u00020\u000e\u001a%\u0010\u001a\u001a\u00020\u001b\"\u0004\b\0\u0010\u001c*\b\u0012\u0004\u0012\u0002H\u001c0\u001d2\u0006\u0010\u001e\u001a\u00020\u001bH\u0002\u00a2\u0006\u0002\b\u001f\u001a'\u0010 \u001a\u0004\u0018\u0001H\u001c\"\b\b\0\u0010\u001c*\u00020\u0010*\u00020\u00102\n\u0010!\u001a\u00020\"\"\u00020\u001b\u00a2\u0006\u0002\u0010#\u001a\u0014\u0010$\u001a\u0004\u0018\u00010%*\u00020&2\u0006\u0010'\u001a\u00020\u001b\u001a\u0014\u0010(\u001a\u00020)*\u00020*2\b\b\u0001\u0010+\u001a\u00020\u001b\u001a\n\u0010,\u001a\u00020-*\u00020\u0010\u001a\n\u0010.\u001a\u00020-*\u00020/\u001a\n\u0010.\u001a\u00020-*\u00020\u0010\u001a\n\u0010.\u001a\u00020-*\u00020\u0001\u001a\n\u00100\u001a\u00020-*\u00020\u0010\u001a\u001a\u00101\u001a\n 3*\u0004\u0018\u00010202*\u00020&2\u0006\u0010+\u001a\u00020\u001b\u001a\n\u00104\u001a\u00020-*\u00020\u0010\u001a\u0014\u00105\u001a\u00020-*\u00020/2\b\b\u0001\u00106\u001a\u00020\u001b\u001a\u0014\u00107\u001a\u00020-*\u00020/2\b\b\u0001\u00106\u001a\u00020\u001b\u001a\n\u00108\u001a\u00020-*\u00020/\u001a\n\u00108\u001a\u00020-*\u00020\u0010\u001a\n\u00108\u001a\u00020-*\u00020\u0001\u001a<\u00109\u001a\u000e\u0012\u0004\u0012\u0002H;\u0012\u0004\u0012\u0002H\u001c0:\"\u0004\b\0\u0010;\"\u0004\b\u0001\u0010\u001c*\b\u0012\u0004\u0012\u0002H\u001c0\u001d2\u0012\u0010<\u001a\u000e\u0012\u0004\u0012\u0002H\u001c\u0012\u0004\u0012\u0002H;0=\u001aP\u00109\u001a\u000e\u0012\u0004\u0012\u0002H;\u0012\u0004\u0012\u0002H\u001c0:\"\u0004\b\0\u0010;\"\u0004\b\u0001\u0010\u001c*\b\u0012\u0004\u0012\u0002H\u001c0\u001d2\u0012\u0010>\u001a\u000e\u0012\u0004\u0012\u0002H;\u0012\u0004\u0012\u0002H\u001c0?2\u0012\u0010<\u001a\u000e\u0012\u0004\u0012\u0002H\u001c\u0012\u0004\u0012\u0002H;0=\u001a\u0012\u0010@\u001a\u00020-*\u00020&2\u0006\u0010A\u001a\u00020B\u001a\n\u0010\u000f\u001a\u00020-*\u00020\u0010\"\u0017\u0010\0\u001a\u0004\u0018\u00010\u0001*\u00020\u00028F\u00a2\u0006\u0006\u001a\u0004\b\u0003\u0010\u0004\"\u0015\u0010\u0005\u001a\u00020\u0006*\u00020\u00018F\u00a2\u0006\u0006\u001a\u0004\b\u0007\u0010\b\"\u0015\u0010\t\u001a\u00020\n*\u00020\u00018F\u00a2\u0006\u0006\u001a\u0004\b\u000b\u0010\f\"(\u0010\u000f\u001a\u00020\u000e*\u00020\u00102\u0006\u0010\r\u001a\u00020\u000e8F@FX\u0086\u000e\u00a2\u0006\f\u001a\u0004\b\u0011\u0010\u0012\"\u0004\b\u0013\u0010\u0014\"(\u0010\u000f\u001a\u00020\u000e*\u00020\u00152\u0006\u0010\r\u001a\u00020\u000e8F@FX\u0086\u000e\u00a2\u0006\f\u001a\u0004\b\u0011\u0010\u0016\"\u0004\b\u0013\u0010\u0017\u00a8\u0006C", d2 = {"currentFragment",
        "Landroidx/fragment/app/Fragment;", "Landroidx/viewpager/widget/ViewPager;", "getCurrentFragment",
        "(Landroidx/viewpager/widget/ViewPager;)Landroidx/fragment/app/Fragment;", "fragmentActivity",
        "Landroidx/fragment/app/FragmentActivity;", "getFragmentActivity",
        "(Landroidx/fragment/app/Fragment;)Landroidx/fragment/app/FragmentActivity;", "supportFragmentManager",
        "Landroidx/fragment/app/FragmentManager;", "getSupportFragmentManager",
        "(Landroidx/fragment/app/Fragment;)Landroidx/fragment/app/FragmentManager;", "value", "", "visible",
        "Landroid/view/View;", "getVisible", "(Landroid/view/View;)Z", "setVisible", "(Landroid/view/View;Z)V",
        "Landroid/view/ViewGroup;", "(Landroid/view/ViewGroup;)Z", "(Landroid/view/ViewGroup;Z)V", "isEmulator",
        "isRunningUITest", "collectionSizeOrDefault", "", "T", "", "default",
        "collectionSizeOrDefault$AndroidExtensionUtils__AndroidExtensionsKt", "findFirstViewById", "anyIds", "",
        "(Landroid/view/View;[I)Landroid/view/View;", "getDrawableFromRes", "Landroid/graphics/drawable/Drawable;",
        "Landroid/content/Context;", "drawable", "getFloat", "", "Landroid/content/res/Resources;", "resId", "gone", "",
        "hideKeyboard", "Landroid/app/Activity;", "invisible", "loadAnimation", "Landroid/view/animation/Animation;",
        "kotlin.jvm.PlatformType", "performSilentClick", "setStatusBarColor", "color", "setStatusBarColorResource",
        "showKeyboard", "toMap", "", "K", "mapper", "Lkotlin/Function1;", "destination", "", "toast", "message", "",
        "utils_release"})
final class AndroidExtensionUtils {
    public static final void setStatusBarColor(Activity $receiver, @ColorInt int color) {
        Intrinsics.checkParameterIsNotNull($receiver, "receiver$0");
        Window window = $receiver.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        Intrinsics.checkExpressionValueIsNotNull(window, "window");
        window.setStatusBarColor(color);
    }

    public static final void setStatusBarColorResource(Activity $receiver, @ColorRes int color) {
        Intrinsics.checkParameterIsNotNull($receiver, "receiver$0");
        ViewUtils.setStatusBarColor($receiver, ContextCompat.getColor($receiver, color));
    }

    public static final void setVisible(View $receiver, boolean value) {
        Intrinsics.checkParameterIsNotNull($receiver, "receiver$0");
        $receiver.setVisibility(value ? View.VISIBLE : View.GONE);
    }

    public static final void makeVisible(View $receiver) {
        Intrinsics.checkParameterIsNotNull($receiver, "receiver$0");
        $receiver.setVisibility(View.VISIBLE);
    }

    public static final void makeInvisible(View $receiver) {
        Intrinsics.checkParameterIsNotNull($receiver, "receiver$0");
        $receiver.setVisibility(View.INVISIBLE);
    }

    public static final Fragment getCurrentFragment(ViewPager $receiver) {
        Intrinsics.checkParameterIsNotNull($receiver, "receiver$0");
        PagerAdapter adapter = $receiver.getAdapter();
        if (adapter != null) {
            if (adapter instanceof FragmentStatePagerAdapter) {
                return (Fragment) adapter.instantiateItem($receiver, $receiver.getCurrentItem());
            }
            if (adapter instanceof FragmentPagerAdapter) {
                return (Fragment) adapter.instantiateItem($receiver, $receiver.getCurrentItem());
            }
        }
        return null;
    }

    public static final float getFloat(Resources $receiver, @DimenRes int resId) {
        Intrinsics.checkParameterIsNotNull($receiver, "receiver$0");
        TypedValue outValue = new TypedValue();
        $receiver.getValue(resId, outValue, true);
        return outValue.getFloat();
    }

    /** Clicks the view without playing the click sound. */
    public static final void performSilentClick(View $receiver) {
        Intrinsics.checkParameterIsNotNull($receiver, "receiver$0");
        boolean isSoundEffectsEnabled = $receiver.isSoundEffectsEnabled();
        $receiver.setSoundEffectsEnabled(false);
        $receiver.performClick();
        $receiver.setSoundEffectsEnabled(isSoundEffectsEnabled);
    }

    public static final <T extends View> T findFirstViewById(View $receiver, int... anyIds) {
        Intrinsics.checkParameterIsNotNull($receiver, "receiver$0");
        Intrinsics.checkParameterIsNotNull(anyIds, "anyIds");
        for (int id : anyIds) {
            T view = $receiver.findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    public static final Animation loadAnimation(Context $receiver, int resId) {
        Intrinsics.checkParameterIsNotNull($receiver, "receiver$0");
        return AnimationUtils.loadAnimation($receiver, resId);
    }

    public static final FragmentActivity getFragmentActivity(Fragment $receiver) {
        Intrinsics.checkParameterIsNotNull($receiver, "receiver$0");
        FragmentActivity requireActivity = $receiver.requireActivity();
        Intrinsics.checkExpressionValueIsNotNull(requireActivity, "requireActivity()");
        return requireActivity;
    }

    public static final FragmentManager getSupportFragmentManager(Fragment $receiver) {
        Intrinsics.checkParameterIsNotNull($receiver, "receiver$0");
        FragmentActivity requireActivity = $receiver.requireActivity();
        Intrinsics.checkExpressionValueIsNotNull(requireActivity, "requireActivity()");
        FragmentManager supportFragmentManager = requireActivity.getSupportFragmentManager();
        Intrinsics.checkExpressionValueIsNotNull(supportFragmentManager, "requireActivity().supportFragmentManager");
        return supportFragmentManager;
    }

    public static final <K, T> Map<K, T> toMap(Iterable<? extends T> $receiver, Function1<? super T, ? extends K> mapper) {
        Intrinsics.checkParameterIsNotNull($receiver, "receiver$0");
        Intrinsics.checkParameterIsNotNull(mapper, "mapper");
        return ViewUtils.toMap($receiver, (Map) new HashMap(collectionSizeOrDefault($receiver, 16)), mapper);
    }

    public static final <K, T> Map<K, T> toMap(Iterable<? extends T> $receiver, Map<K, T> destination, Function1<? super T, ? extends K> mapper) {
        Intrinsics.checkParameterIsNotNull($receiver, "receiver$0");
        Intrinsics.checkParameterIsNotNull(destination, "destination");
        Intrinsics.checkParameterIsNotNull(mapper, "mapper");
        for (T element : $receiver) {
            destination.put(mapper.invoke(element), element);
        }
        return destination;
    }

    private static final <T> int collectionSizeOrDefault(Iterable<? extends T> $receiver, int defaultSize) {
        return $receiver instanceof Collection ? ((Collection) $receiver).size() : defaultSize;
    }
}
