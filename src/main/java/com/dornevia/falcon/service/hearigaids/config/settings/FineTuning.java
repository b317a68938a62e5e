/*
 * Holds a tuning setting as an int array that can cross Android component boundaries in a Parcel.
 * The constructors and setValues copy the caller's array, and getValues hands out a copy.
 * Equality, hashing and the text form all go by array contents, so two instances holding the same
 * numbers are equal.
 */
package com.dornevia.falcon.service.hearigaids.config.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.dornevia.android.util.ArrayUtils;

import java.util.Arrays;

public class FineTuning implements Parcelable {

    private static final String prefix = "a";
    /**
     * Never null after a public constructor, because setValues rejects null. Its length is
     * whatever the caller passed and is not fixed at three.
     */
    private int values[];

    public FineTuning() {
        // Three zeros, so getFirst, getSecond and getThird all return 0.
        this(new int[3]);
    }

    public FineTuning(double[] dbscValues) {
        this(ArrayUtils.toIntArray(dbscValues));
    }

    public FineTuning(int[] finetuning) {
        setValues(finetuning);
    }

    public void setValues(int[] finetuning) {
        if (finetuning != null) {
            this.values = Arrays.copyOf(finetuning, finetuning.length);
        } else {
            throw new IllegalArgumentException("Finetuning cannot be null");
        }
    }

    public int[] getValues() {
        return Arrays.copyOf(values, values.length);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FineTuning that = (FineTuning) o;

        return Arrays.equals(values, that.values);
    }


    @Override
    public int hashCode() {
        return Arrays.hashCode(values);
    }

    @Override
    public String toString() {
        // For values {1, 2, 3} this yields a[1, 2, 3].
        return prefix + Arrays.toString(values);
    }

    public int getValue(int index) {
        // An index outside the stored array throws ArrayIndexOutOfBoundsException. The three
        // positional accessors below go through this lookup.
        return values[index];
    }

    /**
     * Returns the first fine tuning
     * @return a fine tuning
     */
    public int getFirst() {
        return getValue(0);
    }

    /**
     * Returns the second fine tuning
     * @return the second fine tuning
     */
    public int getSecond() {
        return getValue(1);
    }

    public int getThird() {
        return getValue(2);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeIntArray(values);
    }

    public static final Creator<FineTuning> CREATOR = new Creator<FineTuning>() {
        @Override
        public FineTuning createFromParcel(Parcel in) {
            return new FineTuning(in);
        }

        @Override
        public FineTuning[] newArray(int size) {
            return new FineTuning[size];
        }
    };

    private FineTuning(Parcel in) {
        // Reads back the array written by writeToParcel and bypasses setValues.
        values = in.createIntArray();
    }
}
