package com.dornevia.android.gptoolbox.impl

import android.os.Parcel
import android.os.Parcelable
import com.dornevia.android.gptoolbox.hasNaN
import com.dornevia.android.gptoolbox.toString
import kotlinx.android.parcel.Parcelize

/**
 * Stores data for a Gaussian Process.
 */
@Parcelize
class GpData(
    val x: GpMatrix,
    val m: GpMatrix,
    val y: DoubleArray,
    val averageLogEI: DoubleArray,
    val progress: DoubleArray,
    val propability: GpMatrix
) : Parcelable {

    /**
     * Every array starts zero-filled and is sized from the dimension: x is n by dim, m is m by n,
     * y, averageLogEI and progress hold m entries, and propability is m by 2.
     */
    constructor(dimension: GpDimension) : this(
        x = GpMatrix(dimension.n, dimension.dim),
        m = GpMatrix(dimension.m, dimension.n),
        y = DoubleArray(dimension.m),
        averageLogEI = DoubleArray(dimension.m),
        progress = DoubleArray(dimension.m),
        propability = GpMatrix(dimension.m, 2)
    )

    val inputSpaceSize = x.columnCount
    /**
     * For the dimension constructor this equals dimension.m.
     */
    val iterations = y.size
    /**
     * Checked once, at construction, over x, m and y only. Later writes into these arrays do not
     * update it.
     */
    val hasNaN = hasNaN(x.matrix) || hasNaN(m.matrix) || hasNaN(y)

    override fun toString() = toString(simple = true)

    fun toString(simple: Boolean = false): String {
        return "GpData( x=${x.matrix.toString(simple)}" +
                ", m=${m.matrix.toString(simple)}" +
                ", y=${y.toString(simple)}" +
                ", averageLogEI=${averageLogEI.toString(simple)}" +
                ", progress=${progress.toString(simple)}" +
                ", propability=${propability.matrix.toString(simple)}" +
                ", iterations=$iterations" +
                ", inputSpaceSize=$inputSpaceSize" +
                ", NaN=$hasNaN)"
    }

}
