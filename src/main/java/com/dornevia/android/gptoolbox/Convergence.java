/*
 * Holds one engine step's two convergence figures and carries them across Parcel boundaries.
 * writeToParcel writes expected improvement and then probability, and CREATOR reads two doubles
 * back in that same order into the constructor, so the two sides must stay in step. Equality and
 * the hash both use the two fields.
 */
package com.dornevia.android.gptoolbox;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Convergence of one engine step: the highest expected improvement left in the input space and
 * the probability that the proposed B beats A.
 */
public class Convergence implements Parcelable {
    public static final Creator<Convergence> CREATOR = new Creator<Convergence>() {
        @Override
        public Convergence createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first double read becomes
            // expectedImprovement, matching the write order.
            return new Convergence(in.readDouble(), in.readDouble());
        }

        @Override
        public Convergence[] newArray(int size) {
            return new Convergence[size];
        }
    };

    private final double expectedImprovement;
    private final double probability;

    public Convergence(double expectedImprovement, double probability) {
        this.expectedImprovement = expectedImprovement;
        this.probability = probability;
    }

    public double getExpectedImprovement() {
        return expectedImprovement;
    }

    public double getProbability() {
        return probability;
    }

    @Override
    public int describeContents() {
        // No field is a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(expectedImprovement);
        dest.writeDouble(probability);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Convergence && ((Convergence) o).expectedImprovement == expectedImprovement
                && ((Convergence) o).probability == probability;
    }

    @Override
    public int hashCode() {
        // The first field's hash is scaled by 31 before the second is added, so swapping the two
        // values generally gives a different hash.
        return 31 * Double.hashCode(expectedImprovement) + Double.hashCode(probability);
    }

    @Override
    public String toString() {
        return "Convergence(expectedImprovement=" + expectedImprovement + ", probability=" + probability + ")";
    }
}
