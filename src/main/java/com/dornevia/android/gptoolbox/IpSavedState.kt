package com.dornevia.android.gptoolbox

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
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
     * Copies references only, so the new state shares its arrays with the given one.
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
     * progress is not compared, so states that differ only in progress are equal. hashCode also
     * leaves progress out, which keeps the two consistent.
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

    override fun hashCode(): Int {
        // Arrays are hashed by content to match the content comparison in equals.
        var result = matrixX.contentDeepHashCode()
        result = 31 * result + matrixM.contentDeepHashCode()
        result = 31 * result + vectorY.contentHashCode()
        result = 31 * result + iterations
        result = 31 * result + best.contentHashCode()
        result = 31 * result + averageLogEI.contentHashCode()
        result = 31 * result + convergence.contentHashCode()
        return result
    }

    /**
     * Lists the full array contents. Pass false explicitly to get the shorter form.
     */
    override fun toString(): String {
        return toString(true)
    }

    fun toString(listData: Boolean = false): String {
        val matrixXAsString = matrixX.toString(listData)
        val matrixMAsString = matrixM.toString(listData)
        val vectorYAsString = vectorY.toString(listData)
        // For example, 0.456 becomes "0.46".
        val truncatedProgress = "%.2f".format(progress) // Two decimals
        return "IpSavedState(matrixX=$matrixXAsString, matrixM=$matrixMAsString, vectorY=$vectorYAsString, iterations=$iterations, progress=$truncatedProgress, probability=0.0, best=${best.joinToString()}, averageLogEI=${averageLogEI.toString(true)}, convergence=${convergence.toString(listData)})"
    }
}
