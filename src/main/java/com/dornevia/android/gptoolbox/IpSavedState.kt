/*
 * Holds two matrices, vectorY, an iteration count, progress, best, averageLogEI and Convergence
 * records, and lets the whole set be written to and rebuilt from a Parcel. Array fields get
 * content-based equals, hashCode and toString, since data-class defaults would use array identity.
 * writeToParcel and CREATOR.createFromParcel must handle the fields in the same order, with each
 * matrix preceded by its row count.
 */
package com.dornevia.android.gptoolbox

import android.os.Parcel
import android.os.Parcelable

data class IpSavedState(
        val matrixX: Array<DoubleArray>,
        val matrixM: Array<DoubleArray>,
        val vectorY: DoubleArray,
        val iterations: Int,
        val progress: Double,
        val best: DoubleArray,
        val averageLogEI: DoubleArray,
        val convergence: Array<Convergence>
): Parcelable {
    /**
     * Passes the same array references, so the new object shares every array with the argument.
     */
    constructor(ipSavedState: IpSavedState): this(
            ipSavedState.matrixX,
            ipSavedState.matrixM,
            ipSavedState.vectorY,
            ipSavedState.iterations,
            ipSavedState.progress,
            ipSavedState.best,
            ipSavedState.averageLogEI,
            ipSavedState.convergence
    )

    /**
     * Nested matrices are compared deeply and other arrays by content; progress is not compared,
     * so states differing only in progress are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as IpSavedState

        if (!matrixX.contentDeepEquals(other.matrixX)) return false
        if (!matrixM.contentDeepEquals(other.matrixM)) return false
        if (!vectorY.contentEquals(other.vectorY)) return false
        if (iterations != other.iterations) return false
        if (!best.contentEquals(other.best)) return false
        if (!averageLogEI.contentEquals(other.averageLogEI)) return false
        if (!convergence.contentEquals(other.convergence)) return false

        return true
    }

    /**
     * Mixes the same fields as equals, with progress again left out, so equal states hash alike.
     */
    override fun hashCode(): Int {
        var result = matrixX.contentDeepHashCode()
        result = 31 * result + matrixM.contentDeepHashCode()
        result = 31 * result + vectorY.contentHashCode()
        result = 31 * result + iterations
        result = 31 * result + best.contentHashCode()
        result = 31 * result + averageLogEI.contentHashCode()
        result = 31 * result + convergence.contentHashCode()
        return result
    }

    override fun toString(): String {
        return toString(true)
    }

    /**
     * The no-argument toString passes true; averageLogEI is always formatted with true, whatever
     * listData is. progress shows two decimals, so 0.456 prints as "0.46".
     */
    fun toString(listData: Boolean = false): String {
        val matrixXAsString = DorneviaExtensionsKt.toString(matrixX, listData)
        val matrixMAsString = DorneviaExtensionsKt.toString(matrixM, listData)
        val vectorYAsString = DorneviaExtensionsKt.toString(vectorY, listData)
        val truncatedProgress = "%.2f".format(progress) // Two decimals
        return "IpSavedState(matrixX=$matrixXAsString, matrixM=$matrixMAsString, vectorY=$vectorYAsString, iterations=$iterations, progress=$truncatedProgress, probability=0.0, best=${best.joinToString()}, averageLogEI=${DorneviaExtensionsKt.toString(averageLogEI, true)}, convergence=${DorneviaExtensionsKt.toString(convergence, listData)})"
    }

    override fun describeContents() = 0

    /**
     * Each matrix is written as its row count followed by one double array per row; the rest
     * follow in declaration order, ending with the typed Convergence array.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(matrixX.size)
        matrixX.forEach { parcel.writeDoubleArray(it) }
        parcel.writeInt(matrixM.size)
        matrixM.forEach { parcel.writeDoubleArray(it) }
        parcel.writeDoubleArray(vectorY)
        parcel.writeInt(iterations)
        parcel.writeDouble(progress)
        parcel.writeDoubleArray(best)
        parcel.writeDoubleArray(averageLogEI)
        parcel.writeTypedArray(convergence, flags)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<IpSavedState> {
            // Reads in write order: Array first takes the row count, then calls the lambda once
            // per row; !! throws if a stored array comes back null.
            override fun createFromParcel(parcel: Parcel) = IpSavedState(
                    Array(parcel.readInt()) { parcel.createDoubleArray()!! },
                    Array(parcel.readInt()) { parcel.createDoubleArray()!! },
                    parcel.createDoubleArray()!!,
                    parcel.readInt(),
                    parcel.readDouble(),
                    parcel.createDoubleArray()!!,
                    parcel.createDoubleArray()!!,
                    parcel.createTypedArray(Convergence.CREATOR)!!)

            override fun newArray(size: Int) = arrayOfNulls<IpSavedState>(size)
        }
    }
}
