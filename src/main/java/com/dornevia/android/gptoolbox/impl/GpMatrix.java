package com.dornevia.android.gptoolbox.impl;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.collections.ArraysKt;

/**
 * A two dimensional double array.
 */
public final class GpMatrix implements Parcelable {
    /**
     * Android looks up this field by the name CREATOR to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator CREATOR = new GpMatrix.Creator();
    private final double[][] matrix;

    /**
     * Wraps the given rows without copying them.
     */
    public GpMatrix(final double[][] matrix) {
        super();
        this.matrix = matrix;
    }

    public final double[][] getMatrix() {
        // Returns the backing rows themselves, so writes through them change this matrix.
        return matrix;
    }

    /**
     * Recreates {@link GpMatrix} instances from a {@link Parcel}.
     */
    public final static class Creator implements Parcelable.Creator {
        /**
         * @param in {@link Parcel} to create from
         * @return a typed class instance from the object
         */
        @Override
        public final Object createFromParcel(Parcel in) {
            // Reads in the order writeToParcel writes: the row count, then each row as its own
            // length-prefixed array, so rows of differing lengths keep their lengths.
            final int rows = in.readInt();
            final double[][] recreatedMatrix = new double[rows][];
            for (int i = 0; rows > i; i++) {
                recreatedMatrix[i] = in.createDoubleArray();
            }
            return new GpMatrix(recreatedMatrix);
        }

        @Override
        public final Object[] newArray(int size) {
            return new GpMatrix[size];
        }
    }

    /**
     * Default-creates an array with given dimensions
     *
     * @param rows target row count (y)
     * @param cols target column count (x)
     */
    public GpMatrix(final int rows, final int cols) {
        // Negative rows, or negative cols with at least one row, fail inside newRows with
        // NegativeArraySizeException before this check runs.
        this(newRows(rows, cols));
        if (rows < 0 || cols < 0) {
            throw new IllegalArgumentException("No negative numbers, please: rows:" + rows + ", cols:" + cols);
        }
    }

    /**
     * Creates a matrix from a linear, row-major array
     *
     * @param matrix linear source data
     * @param cols   column count (x dimension)
     */
    public GpMatrix(final double[] matrix, final int cols) {
        // Values past the last whole row are dropped: 7 values with cols 3 give 2 rows, and the
        // seventh value is ignored.
        this(rowsFor(matrix, cols), cols);
        // Together with the next check, an empty array is accepted only with cols 0, which gives a
        // 0 by 0 matrix.
        if (matrix.length != 0 && cols < 1) {
            throw new IllegalArgumentException("cols:" + cols + ", matrix: " + ArraysKt.joinToString(matrix, ", ", "", "", -1, "...", null));
        }
        if (matrix.length == 0 && cols > 0) {
            throw new IllegalArgumentException("cols:" + cols + ", matrix: empty");
        }
        if (cols < 0) {
            throw new IllegalArgumentException("cols:" + cols + ", matrix: " + ArraysKt.joinToString(matrix, ", ", "", "", -1, "...", null));
        }
        if (cols > 0) {
            int rows = matrix.length / cols;
            for (int y = 0; y < rows; y++) {
                for (int x = 0; x < cols; x++) {
                    // Row-major: with cols 3, element (y 1, x 2) comes from index 5.
                    this.matrix[y][x] = matrix[y * cols + x];
                }
            }
        }
    }

    /**
     * Exports the matrix to a linear array
     *
     * @return new one-dimensional array with the same data
     */
    public final double[] toArray() {
        // Every row is assumed to be as long as row 0; the index is row-major, so with 3 columns
        // row 1 starts at index 3.
        double[] array = new double[getRowCount() * getColumnCount()];
        for (int y = 0; y < getRowCount(); y++) {
            for (int x = 0; x < getColumnCount(); x++) {
                array[getColumnCount() * y + x] = this.matrix[y][x];
            }
        }
        return array;
    }

    public final int getRowCount() {
        return matrix.length;
    }

    public final int getColumnCount() {
        // An empty matrix reports 0 columns instead of reading a missing row 0.
        return matrix.length != 0 ? matrix[0].length : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The order written here must match createFromParcel.
        final int rows = matrix.length;
        int i = 0;
        parcel.writeInt(rows);
        while (rows > i) {
            parcel.writeDoubleArray(matrix[i]);
            i += 1;
        }
    }

    /**
     * Creates zero-filled rows with the given dimensions
     *
     * @param rows    row count
     * @param columns column count
     * @return a new array with given dimensions
     */
    private static double[][] newRows(final int rows, final int columns) {
        // Each row gets its own array, so rows never alias one another.
        final double[][] rows1 = new double[rows][];
        for (int i = 0, to = rows; i < to; i++) {
            rows1[i] = new double[columns];
        }
        return rows1;
    }

    /**
     * Row count of a linear array split into rows of {@code cols} values; 0 when {@code cols} is below 1.
     */
    private static int rowsFor(final double[] matrix, final int cols) {
        return (cols < 1) ? 0 : matrix.length / cols;
    }
}
