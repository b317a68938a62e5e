package com.dornevia.android.gptoolbox.impl;

/**
 * Sizes of the engine's data as the native side reports them: n rated points, dim values per
 * point and m ratings.
 */
public final class GpDimension {
    private final int n;
    private final int dim;
    private final int m;

    public GpDimension(int[] sizes) {
        this.n = sizes[0];
        this.dim = sizes[1];
        this.m = sizes[2];
    }

    public int getN() {
        return n;
    }

    public int getDim() {
        return dim;
    }

    public int getM() {
        return m;
    }
}
