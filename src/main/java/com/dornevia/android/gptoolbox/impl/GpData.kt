/*
 * Holds the inputs, the m matrix, the outputs and the per-iteration statistics of a Gaussian
 * Process and sends them across Android process boundaries as a Parcelable. It can be built
 * directly from its six arrays or sized empty from a GpDimension. The size and NaN summaries are
 * computed once, when the object is built. Writing and reading the parcel must use the same field
 * order.
 */
package com.dornevia.android.gptoolbox.impl

import android.os.Parcel
import android.os.Parcelable
import com.dornevia.android.gptoolbox.DorneviaExtensionsKt
import com.dornevia.android.gptoolbox.hasNaN

/**
 * Stores data for a Gaussian Process.
 */
class GpData(
    val x: GpMatrix,
    val m: GpMatrix,
    val y: DoubleArray,
    val averageLogEI: DoubleArray,
    val progress: DoubleArray,
    val propability: GpMatrix
) : Parcelable {

    /**
     * Allocates zeroed storage: x is sized from n and dim, m from m and n, and probability from m
     * and 2. Each DoubleArray gets dimension.m entries, so for m = 5 iterations is 5.
     */
    constructor(dimension: GpDimension) : this(
        x = GpMatrix(dimension.n, dimension.dim),
        m = GpMatrix(dimension.m, dimension.n),
        y = DoubleArray(dimension.m),
        averageLogEI = DoubleArray(dimension.m),
        progress = DoubleArray(dimension.m),
        propability = GpMatrix(dimension.m, 2)
    )

    /**
     * These values are fixed at construction, so later writes into the arrays do not update them,
     * hasNaN included.
     */
    val inputSpaceSize = x.columnCount
    val iterations = y.size
    val hasNaN = x.matrix.hasNaN() || m.matrix.hasNaN() || y.hasNaN()

    override fun toString() = toString(simple = true)

    fun toString(simple: Boolean = false): String {
        return "GpData( x=${DorneviaExtensionsKt.toString(x.matrix, simple)}" +
                ", m=${DorneviaExtensionsKt.toString(m.matrix, simple)}" +
                ", y=${DorneviaExtensionsKt.toString(y, simple)}" +
                ", averageLogEI=${DorneviaExtensionsKt.toString(averageLogEI, simple)}" +
                ", progress=${DorneviaExtensionsKt.toString(progress, simple)}" +
                ", propability=${DorneviaExtensionsKt.toString(propability.matrix, simple)}" +
                ", iterations=$iterations" +
                ", inputSpaceSize=$inputSpaceSize" +
                ", NaN=$hasNaN)"
    }

    override fun describeContents() = 0

    /**
     * The write order (x, m, y, averageLogEI, progress, propability) must match the read order in
     * createFromParcel, or the fields would be read into the wrong places.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        x.writeToParcel(parcel, flags)
        m.writeToParcel(parcel, flags)
        parcel.writeDoubleArray(y)
        parcel.writeDoubleArray(averageLogEI)
        parcel.writeDoubleArray(progress)
        propability.writeToParcel(parcel, flags)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<GpData> {
            override fun createFromParcel(parcel: Parcel): GpData {
                val matrix = GpMatrix.CREATOR
                // The three double arrays are read in write order; each `!!` throws if the parcel
                // holds a null array at that spot.
                return GpData(matrix.createFromParcel(parcel) as GpMatrix, matrix.createFromParcel(parcel) as GpMatrix,
                        parcel.createDoubleArray()!!, parcel.createDoubleArray()!!, parcel.createDoubleArray()!!,
                        matrix.createFromParcel(parcel) as GpMatrix)
            }

            override fun newArray(size: Int) = arrayOfNulls<GpData>(size)
        }
    }

}
