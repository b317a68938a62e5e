/*
 * Represents a firmware version as major, minor and patch numbers, with an optional asset string
 * and a type label that starts as "mmfw". compareVersion ranks two versions field by field and
 * returns a coded result, and formatVersion renders dotted text with or without zero padding.
 * Equality goes through equalsVersion, which matches type and numbers and can be told to ignore
 * the asset. The parcel carries the three numbers and the asset.
 */
package com.dornevia.falcon.service.hearigaids.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

public class FirmwareVersion implements Parcelable {

    private static final String TAG = "g";

    /**
     * Keeps "mmfw" in every constructor except the copy constructor and the five-argument one,
     * which replace it.
     */
    private String type = "mmfw";
    private int major;
    private int minor;
    private int patch;
    private String asset;

    public static final Creator<FirmwareVersion> CREATOR = new Creator<FirmwareVersion>() {
        @Override
        public FirmwareVersion createFromParcel(final Parcel p) {
            return new FirmwareVersion(p);
        }

        @Override
        public FirmwareVersion[] newArray(final int s) {
            return new FirmwareVersion[s];
        }
    };

    public FirmwareVersion(final int major, final int minor, final int patch, final String asset) {
        this.setMajor(major);
        this.setMinor(minor);
        this.setPatch(patch);
        this.setAsset(asset);
    }

    /**
     * Reads in the order writeToParcel writes. type is not in the parcel, so it keeps its initial
     * "mmfw".
     */
    private FirmwareVersion(final Parcel in) {
        this.major = in.readInt();
        this.minor = in.readInt();
        this.patch = in.readInt();
        this.asset = in.readString();
    }

    public FirmwareVersion(final FirmwareVersion other) {
        this.setMajor(other.major);
        this.setMinor(other.minor);
        this.setPatch(other.patch);
        this.setType(other.type);
        this.setAsset(other.asset == null ? null : String.valueOf(other.asset));
    }

    public FirmwareVersion(final int major, final int minor, final int patch) {
        this(major, minor, patch, null);
    }

    /**
     * Delegates first, then replaces the initial type.
     */
    public FirmwareVersion(final int major, final int minor, final int patch,
            final String asset, final String type) {
        this(major, minor, patch, asset);
        this.type = type;
    }

    public int getMajor() {
        return this.major;
    }

    public void setMajor(final int major) {
        this.major = major;
    }

    public int getMinor() {
        return this.minor;
    }

    public void setMinor(final int minor) {
        this.minor = minor;
    }

    public int getPatch() {
        return this.patch;
    }

    public void setPatch(final int patch) {
        this.patch = patch;
    }

    public String getAsset() {
        return this.asset;
    }

    public void setAsset(final String asset) {
        this.asset = asset;
    }

    /**
     * Returns 1 if this version is newer than rhs (or rhs is null), 2 if it is older, 0 if equal.
     */
    public int compareVersion(final FirmwareVersion rhs) {
        if (rhs == null) {
            return 1;
        }

        int result;

        // The first field that differs decides the result. For example, comparing 2.3.1 with 2.3.4
        // gives major 0, minor 0, then patch -3, so the result is 2.
        result = this.getMajor() - rhs.getMajor();

        if (result > 0) {
            return 1;
        } else if (result < 0) {
            return 2;
        }

        result = this.getMinor() - rhs.getMinor();

        if (result > 0) {
            return 1;
        } else if (result < 0) {
            return 2;
        }

        result = this.getPatch() - rhs.getPatch();

        if (result < 0) {
            return 2;
        } else if (result > 0) {
            return 1;
        }

        return 0;
    }

    @Override
    public String toString() {
        // For example, version 1.2.3 of type mmfw with no asset prints as "g[type: mmfw, version:
        // 1.2.3, asset: null]".
        return String.format(Locale.US, "%s[type: %s, version: %s, asset: %s]", TAG,
                this.getType(), this.getVersionString(), this.getAsset());
    }

    public String getVersionString() {
        return this.formatVersion(false);
    }

    /**
     * For example, 1.2.3 gives "01.02.0003" padded and "1.2.3" unpadded. The widths are minimums,
     * so 123 is never cut. Locale.US keeps the digits ASCII whatever the device locale.
     */
    public String formatVersion(final boolean zeroPad) {
        String format;

        if (zeroPad) {
            format = "%02d.%02d.%04d";
        } else {
            format = "%d.%d.%d";
        }

        return String.format(Locale.US, format, this.getMajor(), this.getMinor(), this.getPatch());
    }

    @Override
    public boolean equals(final Object obj) {
        return this.equalsVersion(obj, false);
    }

    /**
     * Type must match first, then major, minor and patch, and the asset is compared only when
     * ignoreAsset is false, with two null assets counting as equal. For example, 1.2.3 with asset
     * "a" against 1.2.3 with no asset is unequal normally but equal when ignoreAsset is true.
     */
    public boolean equalsVersion(final Object obj, final boolean ignoreAsset) {
        if (this == obj) {
            return true;
        }

        if (obj == null || this.getClass() != obj.getClass()) {
            return false;
        }

        final FirmwareVersion that = (FirmwareVersion) obj;

        if (!that.getType().equals(type)) {
            return false;
        }

        if (this.major != that.major) {
            return false;
        }

        if (this.minor != that.minor) {
            return false;
        }

        if (this.patch != that.patch) {
            return false;
        }

        if (!ignoreAsset && (this.asset != null ? !this.asset.equals(that.asset)
                : that.asset != null)) {
            return false;
        }

        return true;
    }

    /**
     * Leaves out type, which still agrees with equals. Because the asset is included, two versions
     * equal under equalsVersion with ignoreAsset true can still hash differently.
     */
    @Override
    public int hashCode() {
        int result = this.major;
        result = 31 * result + this.minor;
        result = 31 * result + this.patch;
        result = 31 * result + (this.asset != null ? this.asset.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the three numbers and then the asset, the order the Parcel constructor reads.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(this.major);
        dest.writeInt(this.minor);
        dest.writeInt(this.patch);
        dest.writeString(this.asset);
    }

    public String getType() {
        return this.type;
    }

    public void setType(final String type) {
        this.type = type;
    }
}
