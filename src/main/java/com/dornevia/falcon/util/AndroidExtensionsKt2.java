/*
 * Static one-line wrappers that take Maps, Contexts, Views, Activities, Fragments, Drawables and
 * RecyclerViews, pass their arguments unchanged to a method of AndroidExtensionsKt3, and return
 * that method's result. The wrapper names often differ from the target names, so the called target
 * is what decides behaviour; for example, startActivity calls finishWithNegativeResult. No state
 * is kept and no call order is needed.
 */
package com.dornevia.falcon.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import kotlin.Metadata;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.Locale;
import java.util.Map;

@Metadata(
        mv = {1, 1, 13},
        d1 = {"com/dornevia/falcon/util/AndroidExtensionUtils__AndroidExtensionsKt"}
)
public final class AndroidExtensionsKt2 {
   // Returns AndroidExtensionsKt3.toSeconds(value) as is; nothing here checks the sign.
   public static final long toPositiveLong(long value) {
      return AndroidExtensionsKt3.toSeconds(value);
   }

   public static final <V> Bundle toBundle(Map<String, ? extends V> map) {
      return AndroidExtensionsKt3.toBundle(map);
   }

   public static final View inflateView(Context context, @LayoutRes int layoutRes, ViewGroup parent) {
      return AndroidExtensionsKt3.inflate(context, layoutRes, parent);
   }

   public static final View inflateView(View view, @LayoutRes int layoutRes, ViewGroup parent) {
      return AndroidExtensionsKt3.inflate(view, layoutRes, parent);
   }

   // Kotlin default-arguments variant of inflateView(View, int, ViewGroup)
   public static View inflateView$default(View view, int layoutRes, ViewGroup parent, int mask, Object handler) {
      // Bit value 2 of mask marks the third argument as omitted: mask 2, 3 or 6 passes a null
      // parent, while mask 0 or 1 passes parent as given; handler is never read.
      return AndroidExtensionsKt3.inflate(view, layoutRes, (mask & 2) != 0 ? null : parent);
   }

   // Nothing is inflated in this method: it returns AndroidExtensionsKt3.get(group, index).
   public static final View inflateView(ViewGroup group, int index) {
      return AndroidExtensionsKt3.get(group, index);
   }

   // Delegates to openHelpFragment with the same three arguments and returns its transaction.
   public static final FragmentTransaction replaceFragment(Fragment fragment, int containerId, Fragment newFragment) {
      return AndroidExtensionsKt3.openHelpFragment(fragment, containerId, newFragment);
   }

   // The boxed Integer is passed through as is, so unboxing it at a call site throws if the callee
   // returns null.
   public static final Integer getDrawableResId(Context context, String name) {
      return AndroidExtensionsKt3.getDrawableResIdFromName(context, name);
   }

   public static final String getDrawableUrl(Context context, @DrawableRes int drawableRes) {
      return AndroidExtensionsKt3.getDrawableResourceId(context, drawableRes);
   }

   public static final String getStringRes(Context context, @StringRes int stringRes, String argument) {
      return AndroidExtensionsKt3.getStringSingleKey(context, stringRes, argument);
   }

   public static final String getLocalizedString(Context context, Locale locale, int stringRes) {
      return AndroidExtensionsKt3.getStringResourceForLocale(context, locale, stringRes);
   }

   // Returns the String from getString(view, stringRes, argument); this method itself sets no text
   // on the view.
   public static final String setTextRes(View view, @StringRes int stringRes, String argument) {
      return AndroidExtensionsKt3.getString(view, stringRes, argument);
   }

   // Passes code, flag and intent to finishWithResult in that order.
   public static final void startActivityForResult(Activity activity, int code, boolean flag, Intent intent) {
      AndroidExtensionsKt3.finishWithResult(activity, code, flag, intent);
   }

   // startActivity and startActivityWithBundle both reach finishWithNegativeResult, one with an
   // Intent and one with a Bundle.
   public static final void startActivity(Activity activity, Intent intent) {
      AndroidExtensionsKt3.finishWithNegativeResult(activity, intent);
   }

   // startActivityWithExtras and startActivityNoAnim both reach finishWithPositiveResult, one with
   // a Bundle and one with an Intent.
   public static final void startActivityWithExtras(Activity activity, Bundle extras) {
      AndroidExtensionsKt3.finishWithPositiveResult(activity, extras);
   }

   public static final void setDrawableVisible(Drawable drawable, boolean visible) {
      AndroidExtensionsKt3.setVisible(drawable, visible);
   }

   // hide calls hideKeyboard, and show calls openKeyboard; neither method changes view visibility
   // here.
   public static final void hide(View view) {
      AndroidExtensionsKt3.hideKeyboard(view);
   }

   // block is handed on with the view to postApply, which decides when it runs.
   public static final <V extends View> void applyTo(V view, Function1<? super V, Unit> block) {
      AndroidExtensionsKt3.postApply(view, block);
   }

   public static final void attachSnapHelper(SnapHelper helper, RecyclerView recyclerView) {
      AndroidExtensionsKt3.attachRecyclerView(helper, recyclerView);
   }

   public static final int getIdentifier(Context context, String name) {
      return AndroidExtensionsKt3.getIdForStringResource(context, name);
   }

   public static final void startActivityNoAnim(Activity activity, Intent intent) {
      AndroidExtensionsKt3.finishWithPositiveResult(activity, intent);
   }

   public static final void startActivityWithBundle(Activity activity, Bundle extras) {
      AndroidExtensionsKt3.finishWithNegativeResult(activity, extras);
   }

   public static final void show(View view) {
      AndroidExtensionsKt3.openKeyboard(view);
   }

   public static final String getStringByName(Context context, String name) {
      return AndroidExtensionsKt3.getResourceStringFromName(context, name);
   }
}
