/*
 * Adapts the native GpToolbox to IpEngine over a fixed three-band grid. Setting reads and ratings
 * pass straight to the toolbox, and each rate call also stores that step's convergence in a list
 * kept on the Java side. getState packs the toolbox data, the best setting and that list into an
 * IpSavedState; restoreState feeds the matrices back through migrateState and replaces the list.
 * close destroys the native toolbox.
 */
package com.dornevia.android.gptoolbox.impl;

import com.dornevia.android.gptoolbox.Convergence;
import com.dornevia.android.gptoolbox.IpEngine;
import com.dornevia.android.gptoolbox.IpSavedState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * IpEngine over the native GpToolbox. The input space is the three fine-tuning bands (bass,
 * middle, treble), each from -6 to 6 in steps of 1.
 */
public final class GpToolboxIpEngine implements IpEngine {
    /**
     * The three arrays are read in step: entry i of begins, increments and ends together defines
     * band i.
     */
    private static final double[] INPUT_SPACE_BEGINS = {-6, -6, -6};
    private static final double[] INPUT_SPACE_INCREMENTS = {1, 1, 1};
    private static final double[] INPUT_SPACE_ENDS = {6, 6, 6};

    private final GpToolbox toolbox;
    /**
     * One entry per rate call, in rating order; saved into and restored from IpSavedState.
     */
    private final List<Convergence> convergence = new ArrayList<>();

    public GpToolboxIpEngine() {
        toolbox = new GpToolbox(INPUT_SPACE_BEGINS, INPUT_SPACE_INCREMENTS, INPUT_SPACE_ENDS);
    }

    @Override
    public double[] getSettingA() {
        return toolbox.getA();
    }

    @Override
    public double[] getSettingB() {
        return toolbox.getB();
    }

    @Override
    public double[] getBestSetting() {
        return toolbox.getBest();
    }

    @Override
    public void rate(double rating) {
        toolbox.next(rating);
        // Read after next, so the stored figure belongs to the step just rated.
        convergence.add(toolbox.getConvergence());
    }

    @Override
    public int getIterations() {
        return toolbox.getIterations();
    }

    @Override
    public double getProgress() {
        double[] progress = toolbox.getData().getProgress();
        // The last entry is the latest progress; while the array is empty, 0 is reported.
        return progress.length == 0 ? 0 : progress[progress.length - 1];
    }

    @Override
    public IpSavedState getState() {
        GpData data = toolbox.getData();
        double[] progress = data.getProgress();
        return new IpSavedState(data.getX().getMatrix(), data.getM().getMatrix(), data.getY(), data.getIterations(),
                progress.length == 0 ? 0 : progress[progress.length - 1], toolbox.getBest(), data.getAverageLogEI(),
                convergence.toArray(new Convergence[0]));
    }

    @Override
    public void restoreState(IpSavedState state) {
        toolbox.migrateState(new GpMatrix(state.getMatrixX()), new GpMatrix(state.getMatrixM()), state.getVectorY());
        // Cleared first, so the restored entries replace the current list instead of extending it.
        convergence.clear();
        convergence.addAll(Arrays.asList(state.getConvergence()));
    }

    @Override
    public void close() {
        toolbox.destroy();
    }
}
