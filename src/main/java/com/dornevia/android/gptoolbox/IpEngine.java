package com.dornevia.android.gptoolbox;

/**
 * A preference optimiser that proposes pairs of settings (A and B), learns from each rating of the
 * pair and keeps the best setting found so far.
 */
public interface IpEngine {

    double[] getSettingA();

    double[] getSettingB();

    double[] getBestSetting();

    /**
     * Rates the current pair, from -1 (A much better) to 1 (B much better), and proposes the next.
     */
    void rate(double rating);

    int getIterations();

    /** Learning progress, 0 to 100. */
    double getProgress();

    IpSavedState getState();

    void restoreState(IpSavedState state);

    void close();
}
