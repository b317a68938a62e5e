/*
 * Holds standalone Android helpers for turning a map into a Bundle by runtime type, inflating
 * layouts, showing or hiding the soft keyboard, adding a fragment to the back stack with
 * animations, finishing an activity with a result, deferring work on a view, and finding resources
 * by name or locale. Most functions are independent, but some chain together. View.inflate
 * delegates to Context.inflate. Every finishWith overload ends in finishWithResult, which sets the
 * result before finishing. View.getString routes through getStringSingleKey.
 */
@file:JvmName("AndroidExtensionsKt3")

package com.dornevia.falcon.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.dornevia.dua.R
import java.io.Serializable
import java.util.Locale
import java.util.concurrent.TimeUnit

//------------------------------------------------------------------------------
@Suppress("UNCHECKED_CAST")
fun <V> Map<String, V>.toBundle(): Bundle = bundleOf().apply {
    // Each entry is matched against its runtime type, and the branch order decides which put
    // method wins. Bundle is tested before Parcelable, so nested bundles use putBundle. A String
    // matches CharSequence before Serializable, so it is stored with putCharSequence. Primitive
    // arrays are tested before Array<*>.
    forEach {
        when (val value = it.value) {
            // A null value is still stored under its key, so the key exists in the Bundle with a
            // null value.
            null -> putString(it.key, null)
            is Boolean -> putBoolean(it.key, value)
            is Byte -> putByte(it.key, value)
            is Char -> putChar(it.key, value)
            is Double -> putDouble(it.key, value)
            is Float -> putFloat(it.key, value)
            is Int -> putInt(it.key, value)
            is Long -> putLong(it.key, value)
            is Short -> putShort(it.key, value)
            is Bundle -> putBundle(it.key, value)
            is CharSequence -> putCharSequence(it.key, value)
            is Parcelable -> putParcelable(it.key, value)
            is BooleanArray -> putBooleanArray(it.key, value)
            is ByteArray -> putByteArray(it.key, value)
            is CharArray -> putCharArray(it.key, value)
            is DoubleArray -> putDoubleArray(it.key, value)
            is FloatArray -> putFloatArray(it.key, value)
            is IntArray -> putIntArray(it.key, value)
            is LongArray -> putLongArray(it.key, value)
            is ShortArray -> putShortArray(it.key, value)
            is Array<*> -> {
                when {
                    // Object arrays are classified by their element class. For example, an
                    // Array<String> fails the Parcelable test and hits the String branch, so it
                    // becomes a string array. Testing String before CharSequence keeps plain
                    // string arrays out of the CharSequence branch.
                    Parcelable::class.java.isAssignableFrom(value::class.java.componentType) -> {
                        putParcelableArray(it.key, value as Array<Parcelable>)
                    }
                    String::class.java.isAssignableFrom(value::class.java.componentType) -> {
                        putStringArray(it.key, value as Array<String>)
                    }
                    CharSequence::class.java.isAssignableFrom(value::class.java.componentType) -> {
                        putCharSequenceArray(it.key, value as Array<CharSequence>)
                    }
                    Serializable::class.java.isAssignableFrom(value::class.java.componentType) -> {
                        // The whole array goes in as one Serializable value, because Java object
                        // arrays are serializable.
                        putSerializable(it.key, value as Serializable)
                    }
                    else -> {
                        val valueType = value::class.java.componentType.canonicalName
                        // This is reached for element types matching none of the checks. For
                        // example, Array<Any> has element class Object and throws here.
                        throw IllegalArgumentException("Illegal value array type $valueType for key \"${it.key}\"")
                    }
                }
            }
            is Serializable -> putSerializable(it.key, value)
            else -> throw IllegalArgumentException("Illegal value type for key \"${it.key}\"")
        }
    }
}
//------------------------------------------------------------------------------
// Context
fun Context.inflate(@LayoutRes layoutRes: Int, parent: ViewGroup?): View =
        LayoutInflater.from(this).inflate(layoutRes, parent, false)
//------------------------------------------------------------------------------
// View
fun View.inflate(@LayoutRes layoutRes: Int, parent: ViewGroup? = null): View =
        context.inflate(layoutRes, parent)
//------------------------------------------------------------------------------
operator fun ViewGroup.get(position: Int) : View? {
    // getChildAt returns null for an index out of range, so a group with 3 children gives null for
    // index 5.
    return getChildAt(position)
}
//------------------------------------------------------------------------------
fun androidx.recyclerview.widget.SnapHelper.attachRecyclerView(iconViewPager: androidx.recyclerview.widget.RecyclerView) {
    // SnapHelper.attachToRecyclerView throws if the RecyclerView already has a fling listener.
    // Clearing it first allows a snap helper to be attached to a reused view.
    iconViewPager.onFlingListener = null
    attachToRecyclerView(iconViewPager)
}
//------------------------------------------------------------------------------
fun View.hideKeyboard() {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // The request is keyed on this view's window token, so it only has an effect while the view is
    // attached to a window.
    imm.hideSoftInputFromWindow(windowToken, 0)
}
//------------------------------------------------------------------------------
fun View.openKeyboard() {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // SHOW_IMPLICIT is a soft request, and the input method usually shows only for a view that has
    // focus.
    imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}
//------------------------------------------------------------------------------
fun Fragment.openHelpFragment (container: Int, fragment: Fragment) : FragmentTransaction? {
    // Returns null when the fragment has no activity. Otherwise it returns a transaction that
    // commit has already scheduled, so callers must not add operations to it.
    return activity?.supportFragmentManager?.beginTransaction()?.apply {
        // The four animations are, in order, for enter, exit, pop enter and pop exit.
        setCustomAnimations(R.anim.slide_in_up, R.anim.fade_out, R.anim.fade_in, R.anim.slide_in_down)
        add(container, fragment)
        // The back stack entry is named after the added fragment's toString.
        addToBackStack(fragment.toString())
        commit()
    }
}
//------------------------------------------------------------------------------
fun Activity.finishWithNegativeResult(extra: Bundle) {
    finishWithNegativeResult(Intent().apply { putExtras(extra) })
}
//------------------------------------------------------------------------------
fun Activity.finishWithPositiveResult(bundle: Bundle?) {
    // An Intent is sent even when bundle is null, so the result always carries data, though it may
    // be empty.
    finishWithPositiveResult(Intent().apply { bundle?.let { putExtras(it) } })
}
//------------------------------------------------------------------------------
fun Activity.finishWithPositiveResult(data: Intent? = null) {
    finishWithResult(Activity.RESULT_OK, false, data)
}
//------------------------------------------------------------------------------
fun Activity.finishWithNegativeResult(data: Intent? = null) {
    finishWithResult(Activity.RESULT_CANCELED, false, data)
}
//------------------------------------------------------------------------------
fun Activity.finishWithResult(result: Int, finishAfterTransition: Boolean, data: Intent? = null) {
    // With null data, only the result code is set.
    if (data != null) {
        setResult(result, data)
    } else {
        setResult(result)
    }
    if (finishAfterTransition) {
        // Runs any exit transition of the activity before it finishes; finish closes it at once.
        finishAfterTransition()
    } else {
        finish()
    }
}
//------------------------------------------------------------------------------
fun <V : View> V.postApply(function: V.() -> Unit) {
    // The block runs later, from the view's message queue on the UI thread, with the view as its
    // receiver.
    post(object : Runnable {
        override fun run() {
            function.invoke(this@postApply)
        }
    })
}
//------------------------------------------------------------------------------
fun Context.getResourceStringFromName(name: String): String {
    // getIdentifier yields 0 for an unknown name, and getString(0) then throws
    // Resources.NotFoundException.
    return getString(resources.getIdentifier(name,"string", packageName))
}
//------------------------------------------------------------------------------
fun Context.getDrawableResourceId(@DrawableRes resId: Int): String {
    return try {
        // For an id that has no entry name, the decimal id is returned as text.
        resources.getResourceEntryName(resId)
    } catch (e: Resources.NotFoundException) {
        resId.toString()
    }
}
//------------------------------------------------------------------------------
fun Context.getDrawableResIdFromName(name: String): Int? {
    // An unknown name yields 0 here. The catch path falls back to reading the name as a number.
    return try {
        resources.getIdentifier(name, "drawable", packageName)
    } catch (e: Resources.NotFoundException) {
        name.toIntOrNull()
    }
}
//------------------------------------------------------------------------------
fun Context.getStringResourceForLocale(locale: Locale, resId: Int): String {
    val currentConfig: Configuration = resources.configuration
    // The configuration is copied so that changing the locale leaves the context's own
    // configuration untouched.
    val newConfig: Configuration = Configuration(currentConfig).apply {
        setLocale(locale)
    }
    val localizedContext: Context = createConfigurationContext(newConfig)

    // getText may return styled text; toString drops the styling and keeps only the characters.
    return localizedContext.getText(resId).toString()
}
//------------------------------------------------------------------------------
fun Context.getIdForStringResource(name: String): Int {
    // Returns 0 when no string resource has this name.
    return resources.getIdentifier(name, "string", packageName)
}
//------------------------------------------------------------------------------
fun View.getString(@StringRes stringResId: Int, key: String): String = context.getStringSingleKey(stringResId, key)
//------------------------------------------------------------------------------
fun Context.getStringSingleKey(@StringRes stringResId: Int, key: String): String = StringResolver().resolve(resources.getString(stringResId), key)
//------------------------------------------------------------------------------
fun toSeconds(milliseconds: Long): Long = TimeUnit.MILLISECONDS.toSeconds(milliseconds)
//------------------------------------------------------------------------------
fun Drawable.setVisible(value: Boolean) {
    // 255 draws fully opaque and 0 draws nothing; the drawable keeps its bounds either way.
    alpha = if (value) 255 else 0
}
//------------------------------------------------------------------------------
