/*
 * Helpers for NaN checks, toasts, decimal formatting, negative-zero tests and ABI lookup, plus
 * private routines that pass a Parcelable through a Bundle, a Parcel and raw bytes.
 */
package com.dornevia.android.gptoolbox

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.widget.Toast

/**
 * True when any row holds a NaN; an empty array yields false.
 */
fun Array<DoubleArray>.hasNaN() = any { it.hasNaN() }

/**
 * Help function for the array of arrays exctension
 */
fun DoubleArray.hasNaN() = any { it.isNaN() }

/**
 * Use toast without context nuisance
 */
fun Context.toast(msg: String) {
    Toast.makeText(this, msg , Toast.LENGTH_SHORT).show()
}

/**
 * Format functions:
 */
fun Double.format(digits: Int) = "%.${digits}f".format(this)
/**
 * The pattern is built from digits, so 3.14159.format(2) uses "%.2f" and gives "3.14";
 * String.format uses the default locale, so the separator may be a comma.
 */
fun Float.format(digits: Int) = "%.${digits}f".format(this)

/**
 * Stores the value in a Bundle under its class name, writes the bundle into a pooled Parcel and
 * returns the marshalled bytes before recycling it.
 */
private inline fun <reified R : Parcelable> marshallParcelable(parcelable: R): ByteArray {
    val parcel = Parcel.obtain()
    val bundle = Bundle()

    bundle.putParcelable(R::class.java.name, parcelable)

    parcel.writeBundle(bundle)
    val arrayToReturn = parcel.marshall()
    parcel.recycle()
    return arrayToReturn
}

/**
 * Reverses marshallParcelable: the position is reset to 0 so readBundle starts at the data, and
 * the value is looked up by the same class-name key.
 */
private inline fun <reified R : Parcelable> unmarshallParcelable(bytes: ByteArray): R {
    val parcel = Parcel.obtain()
    parcel.unmarshall(bytes, 0, bytes.size)
    parcel.setDataPosition(0)
    val bundle = parcel.readBundle(R::class.java.classLoader) as Bundle
    parcel.recycle()
    return bundle.getParcelable<Parcelable>(R::class.java.name) as R
}

@SuppressLint("ObsoleteSdkInt")
fun getSupportedAbis(): Array<String> {
    // Below API 21 only the legacy fields exist; CPU_ABI2 is added only when non-empty.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        Build.SUPPORTED_ABIS
    } else {
        if (Build.CPU_ABI2.isEmpty()) {
            arrayOf(Build.CPU_ABI)
        } else {
            arrayOf(Build.CPU_ABI, Build.CPU_ABI2)
        }
    }
}

/**
 * Runs both steps above in one pass, returning an instance rebuilt from bytes.
 */
private inline fun <reified R : Parcelable> R.testParcel(): R {
    val parcel = Parcel.obtain()
    val bundle = Bundle()

    bundle.putParcelable(R::class.java.name, this)

    parcel.writeBundle(bundle)
    val arrayToReturn = parcel.marshall()
    parcel.recycle()

    val parcel2 = Parcel.obtain()
    parcel2.unmarshall(arrayToReturn, 0, arrayToReturn.size)
    parcel2.setDataPosition(0)
    val bundle2 = parcel2.readBundle(R::class.java.classLoader) as Bundle
    parcel2.recycle()
    return bundle2.getParcelable<Parcelable>(R::class.java.name) as R

}

/**
 * Returns true if this double is -0.0.
 */
fun Double.isNegativeZero(): Boolean = this == 0.0 && (1/this) < 0


/**
 * Returns true if this float is -0.0f.
 */
fun Float.isNegativeZero(): Boolean = this == 0.0f && (1/this) < 0
