/*
 * Holds a fine tuning profile's values in a form that can travel in a Parcel. Values read from a
 * FineTuning or given as encoded ints go through ArrayCodec.doubleValues. toProfile passes them
 * through ArrayCodec.halveValues before building a new FineTuning, while wrap stores an array
 * unchanged.
 */
package com.dornevia.falcon.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dornevia.android.util.ArrayCodec;
import com.dornevia.falcon.service.hearigaids.config.settings.FineTuning;

import java.util.Arrays;

/**
 * Parcelable wrapper around the values of a fine tuning profile.
 */
public class ProfileValues implements Parcelable {

    /**
     * Prefix put before the array contents in toString.
     */
    private final static String label = "a";

    public static ProfileValues fromProfile(FineTuning profile) {
        return fromEncoded(profile.getValues());
    }

    public static ProfileValues fromEncoded(int[] values) {
        return new ProfileValues(ArrayCodec.doubleValues(values));
    }

    /**
     * Keeps the given array itself, not a copy, so the caller's later edits show through.
     */
    public static ProfileValues wrap(int[] values) {
        return new ProfileValues(values);
    }

    private final int[] values;

    private ProfileValues(int[] values) {
        this.values = values;
    }

    public FineTuning toProfile() {
        return new FineTuning(ArrayCodec.halveValues(values));
    }

    /**
     * Returns a copy so callers cannot change the stored array.
     */
    public int[] getValues() {
        return Arrays.copyOf(values, values.length);
    }

    @Override
    public String toString() {
        return label + Arrays.toString(values);
    }

    /**
     * Two instances are equal when their arrays match element by element.
     */
    @Override
    public boolean equals(Object ob) {
        if (this == ob) return true;
        if (ob == null || getClass() != ob.getClass()) return false;
        final ProfileValues other = (ProfileValues) ob;
        return Arrays.equals(this.values, other.values);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(values);
    }

    public static final Creator<ProfileValues> CREATOR = new Creator<ProfileValues>() {

        @Override
        public ProfileValues createFromParcel(Parcel source) {
            return new ProfileValues(source);
        }

        @Override
        public ProfileValues[] newArray(int size) {
            return new ProfileValues[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only the array is written; the Parcel constructor reads it back with createIntArray.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeIntArray(this.values);
    }

    private ProfileValues(Parcel in) {
        this.values = in.createIntArray();
    }

}
