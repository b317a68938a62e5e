/*
 * Wraps a native optimizer state that lives behind a long handle: the constructor creates it from
 * the input-space begins, increments and ends, plus optional settings, and every later call passes
 * that handle to a private native method. Most public methods forward directly. getData asks
 * native code for sizes, builds buffers from them, lets native code fill them, and then rebuilds
 * matrices. setState and migrateState flatten GpMatrix arguments row-major before handing them
 * over. destroy hands the handle to destroyIntPer, but the field keeps its value, so later calls
 * still pass the same number.
 */
package com.dornevia.android.gptoolbox.impl;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import com.dornevia.android.gptoolbox.Convergence;

public final class GpToolbox {
    public static final Companion Companion = new Companion(null);
    /**
     * Simple class name taken through Kotlin reflection; it is only reachable through
     * Companion.getTAG.
     */
    private static final String TAG = Reflection.getOrCreateKotlinClass(GpToolbox.class).getSimpleName();
    /**
     * Set exactly once in a constructor and passed to every native call except testComplexData.
     */
    private final long ipPointer;
    public final long getIpPointer() {
        return this.ipPointer;
    }

    public final double[] getA() {
        return getA(this.ipPointer);
    }

    public final double[] getB() {
        return getB(this.ipPointer);
    }

    public final double[] getBest() {
        return getBestSetting(this.ipPointer);
    }

    public final int getIterations() {
        return iterations(this.ipPointer);
    }

    public final String[] getTestComplexData() {
        return testComplexData();
    }

    public final GpData getData() {
        // The reported dimensions become an empty GpData whose arrays serve as the output buffers
        // below.
        int[] dataSizes = getDataSizes(this.ipPointer);
        GpData data = new GpData(new GpDimension(dataSizes));

        // toArray returns new flat arrays, so native code writes into these copies and not into
        // data's matrices, which is why the matrices are rebuilt after the call; y, averageLogEI
        // and progress are passed as the getters return them.
        double[] x = data.getX().toArray();
        double[] m = data.getM().toArray();
        double[] y = data.getY();
        double[] averageLogEI = data.getAverageLogEI();
        double[] progress = data.getProgress();
        double[] propability = data.getPropability().toArray();

        getData(this.ipPointer, x, m, y, averageLogEI, progress, propability);

        // Each flat buffer is folded back using the column count of its source matrix, so 6 values
        // with 3 columns become 2 rows of 3.
        GpMatrix xm = new GpMatrix(x, data.getX().getColumnCount());
        GpMatrix mm = new GpMatrix(m, data.getM().getColumnCount());
        GpMatrix propm = new GpMatrix(propability, data.getPropability().getColumnCount());
        return new GpData(xm, mm, y, averageLogEI, progress, propm);
    }

    public final Convergence getConvergence() {
        // Native code fills a three-slot buffer; only the first two values go into the
        // Convergence.
        double[] buff = new double[3];
        getConvergence(this.ipPointer, buff);
        return new Convergence(buff[0], buff[1]);
    }

    public final boolean isEmpty() {
        return isEmpty(this.ipPointer);
    }

    public final void destroy() {
        destroyIntPer(this.ipPointer);
    }

    private native long createIntPer(double[] input_space_begins, double[] input_space_increments, double[] input_space_ends);

    private native long createIntPerWithSettings(double[] input_space_begins, double[] input_space_increments, double[] input_space_ends, double[] settings_a, double[] settings_b);

    private native void destroyIntPer(long ip_pointer);

    private native void next(long ip_pointer, double last_score);

    private native void clearData(long ip_pointer);

    private native void getConvergence(long ip_pointer, double[] output_double_convergence_buffer);

    private native void getData(long ip_pointer, double[] output_double_x_buffer, double[] output_double_m_buffer, double[] output_double_y_buffer, double[] output_double_average_log_ei_buffer, double[] output_double_progress_buffer, double[] output_double_propability_buffer);

    private native double[] getA(long ip_pointer);

    private native double[] getB(long ip_pointer);

    private native double[] getBestSetting(long ip_pointer);

    private native int[] getDataSizes(long ip_pointer);

    private native boolean isEmpty(long ip_pointer);

    private native void migrateData(long ip_pointer, int dx, int dm, int data_size, double[] x_data, double[] m_data, double[] y_data);

    private native int iterations(long ip_pointer);

    private native void setData(long ip_pointer, int dx, int dm, int data_size, double[] x, double[] m, double[] y, double[] averageLogEI, double[] progress, double[] propability);

    private native String[] testComplexData();

    static {
        // Runs when the class is initialized, before any constructor, so the native methods are
        // bound before the first createIntPer call; a load failure surfaces as an error during
        // that initialization.
        System.loadLibrary("gptoolboxjni");
    }

    public final void next(double rating) {
        next(this.ipPointer, rating);
    }

    public final void clearData() {
        clearData(this.ipPointer);
    }

    public final void migrateState(GpMatrix dataX, GpMatrix dataM, double[] dataY) {
        Intrinsics.checkParameterIsNotNull(dataX, "dataX");
        Intrinsics.checkParameterIsNotNull(dataM, "dataM");
        Intrinsics.checkParameterIsNotNull(dataY, "dataY");
        // toArray flattens row-major, so a 2x3 matrix is sent as row 0's three values followed by
        // row 1's three.
        migrateData(this.ipPointer, dataX.getColumnCount(), dataX.getRowCount(), dataY.length, dataX.toArray(), dataM.toArray(), dataY);
    }

    public final void setState(GpMatrix dataX, GpMatrix dataM, double[] dataY, double[] averageLogEI, double[] progress, GpMatrix probability) {
        Intrinsics.checkParameterIsNotNull(dataX, "dataX");
        Intrinsics.checkParameterIsNotNull(dataM, "dataM");
        Intrinsics.checkParameterIsNotNull(dataY, "dataY");
        Intrinsics.checkParameterIsNotNull(averageLogEI, "averageLogEI");
        Intrinsics.checkParameterIsNotNull(progress, "progress");
        Intrinsics.checkParameterIsNotNull(probability, "probability");
        // Same flattening as migrateState; averageLogEI and progress go through unchanged, while
        // probability is flattened too.
        setData(this.ipPointer, dataX.getColumnCount(), dataX.getRowCount(), dataY.length, dataX.toArray(), dataM.toArray(), dataY, averageLogEI, progress, probability.toArray());
    }

    public GpToolbox(double[] input_space_begins, double[] input_space_increments, double[] input_space_ends, double[] settings_a, double[] settings_b) {
        Intrinsics.checkParameterIsNotNull(input_space_begins, "inputSpaceBegins");
        Intrinsics.checkParameterIsNotNull(input_space_increments, "inputSpaceIncrements");
        Intrinsics.checkParameterIsNotNull(input_space_ends, "inputSpaceEnds");
        // If either settings array is null, both are dropped and the plain create is used.
        if (settings_a == null || settings_b == null) {
            this.ipPointer = createIntPer(input_space_begins, input_space_increments, input_space_ends);
        } else {
            this.ipPointer = createIntPerWithSettings(input_space_begins, input_space_increments, input_space_ends, settings_a, settings_b);
        }
    }

    // Default-arguments bridge: bit 8 of mask drops settings_a, bit 16 drops settings_b
    public GpToolbox(double[] input_space_begins, double[] input_space_increments, double[] input_space_ends, double[] settings_a, double[] settings_b, int mask, DefaultConstructorMarker marker) {
        this(input_space_begins, input_space_increments, input_space_ends, (mask & 8) != 0 ? (double[])null : settings_a, (mask & 16) != 0 ? (double[])null : settings_b);
    }

    public GpToolbox(double[] input_space_begins, double[] input_space_increments, double[] input_space_ends) {
        // Mask 24 sets both bits 8 and 16, so both settings become null and the state is created
        // through createIntPer.
        this(input_space_begins, input_space_increments, input_space_ends, null, null, 24, null);
    }

    public GpToolbox(double[] input_space_begins, double[] input_space_increments, double[] input_space_ends, double[] settings_a) {
        // Mask 16 keeps settings_a but nulls settings_b, so the check in the main constructor
        // still selects createIntPer and settings_a has no effect.
        this(input_space_begins, input_space_increments, input_space_ends, settings_a, null, 16, null);
    }

    /**
     * Holds static access to TAG; its single instance is created once in the static field above.
     */
    public static final class Companion {
        public final String getTAG() {
            return GpToolbox.TAG;
        }

        private Companion() {
        }

        /**
         * Marker overload that delegates to the private no-argument constructor.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
