/*
 * Holds the last reported Location and its time for a left and a right side, plus a one-device
 * flag, in a form Gson stores under the m-prefixed names. merge is the entry point. It takes the
 * current record (or none), a new fix, its time and the connection state, and writes the fix to
 * the side or sides that state names. Times are kept as epoch milliseconds and turned into fresh
 * Date objects on read. equals and hashCode look only at the two coordinate pairs and the flag, so
 * records that differ only in times or other Location fields count as equal.
 */
package com.dornevia.falcon.service.storage.model;

import android.location.Location;

import com.google.gson.annotations.SerializedName;
import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState2;

import java.util.Date;

public class HaLastLocation {

    /**
     * The serialized names differ from the field names, and stored JSON is read and written by
     * these names, so changing them means earlier saved records no longer fill these fields.
     */
    @SerializedName("mLeftLocation")
    private Location leftLocation;

    @SerializedName("mRightLocation")
    private Location rightLocation;

    /**
     * Epoch milliseconds; it stays 0 until a date is set for this side, which getLeftLastDate
     * turns into Date(0).
     */
    @SerializedName("mLeftLastDate")
    private long leftLastDate;

    @SerializedName("mRightLastDate")
    private long rightLastDate;

    @SerializedName("mIsMonaural")
    private boolean monaural;

    /**
     * A Disconnected state returns null and drops the current record instead of updating it. In
     * every other case date must be non-null, because the Date setters call getTime on it.
     */
    public static HaLastLocation merge(HaLastLocation currentLastLocation,
                                       Location location,
                                       Date date,
                                       ConnectionState2 connectionState) {
        if (connectionState == ConnectionState2.Disconnected) {
            return null;
        }

        // The one-device flag is set only when a record is created here, and later merges never
        // change it. Example: a null record with LeftOfOne gives a new record with monaural true,
        // the left fields set, a null right location and a right date of 0.
        if (currentLastLocation == null) {
            currentLastLocation = new HaLastLocation();
            currentLastLocation.setMonaural(connectionState == ConnectionState2.LeftOfOne
                    || connectionState == ConnectionState2.RightOfOne);
        }

        // A state not listed in the cases leaves the record as it was, but it is still returned.
        switch (connectionState) {
            case RightOfOne:
            case RightOfTwo:
                currentLastLocation.setRightLastDate(date);
                currentLastLocation.setRightLocation(location);
                break;

            case LeftOfOne:
            case LeftOfTwo:
                currentLastLocation.setLeftLastDate(date);
                currentLastLocation.setLeftLocation(location);
                break;

            // Both sides get the same fix and the same time.
            case TwoOfTwo:
                currentLastLocation.setRightLastDate(date);
                currentLastLocation.setRightLocation(location);
                currentLastLocation.setLeftLastDate(date);
                currentLastLocation.setLeftLocation(location);
                break;
        }

        return currentLastLocation;
    }

    public Location getLeftLocation() {
        return leftLocation;
    }

    public void setLeftLocation(Location leftLocation) {
        this.leftLocation = leftLocation;
    }

    public Location getRightLocation() {
        return rightLocation;
    }

    public void setRightLocation(Location rightLocation) {
        this.rightLocation = rightLocation;
    }

    /**
     * Builds a new Date on each call, so a caller who changes the returned Date does not change
     * the record.
     */
    public Date getLeftLastDate() {
        return new Date(leftLastDate);
    }

    public void setLeftLastDate(Date leftLastDate) {
        setLeftLastDate(leftLastDate.getTime());
    }

    public void setLeftLastDate(long leftLastDate) {
        this.leftLastDate = leftLastDate;
    }

    public Date getRightLastDate() {
        return new Date(rightLastDate);
    }

    public void setRightLastDate(Date rightLastDate) {
        setRightLastDate(rightLastDate.getTime());
    }

    public void setRightLastDate(long rightLastDate) {
        this.rightLastDate = rightLastDate;
    }

    public void setMonaural(boolean monaural) {
        this.monaural = monaural;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        HaLastLocation that = (HaLastLocation) o;

        if (monaural != that.monaural)
            return false;
        // Locations match on latitude and longitude alone. Time, accuracy, the other Location
        // fields and the two dates are not compared.
        if (!isSameLocation(leftLocation, that.leftLocation))
            return false;
        return isSameLocation(rightLocation, that.rightLocation);

    }

    /**
     * Two nulls match, and a null never matches a non-null. The doubles are compared with ==, so
     * the values must be exactly equal.
     */
    private boolean isSameLocation(Location one, Location two) {
        if (one == null) {
            return two == null;
        } else {
            return two != null &&
                    one.getLatitude() == two.getLatitude() &&
                    one.getLongitude() == two.getLongitude();
        }
    }

    /**
     * Built from the same fields equals compares (dates left out), so equal records hash alike.
     */
    @Override
    public int hashCode() {
        // Each side adds (long)(lat*1E5 + lng*1E5). Example: left at 1.0, 2.0, no right location
        // and monaural true gives 300000, then 31*300000 = 9300000, then 31*9300000 + 1 =
        // 288300001.
        long result = (leftLocation != null ? (long) (leftLocation.getLatitude() * 1E5 + leftLocation.getLongitude() * 1E5) : 0);
        result = 31 * result + (rightLocation != null ? (long) (rightLocation.getLatitude() * 1E5 + rightLocation.getLongitude() * 1E5) : 0);
        result = 31 * result + (monaural ? 1 : 0);
        return (int) result;
    }

    @Override
    public String toString() {
        // Dates print as raw milliseconds, and locations print through formatLocation with only
        // their coordinates.
        return "HaLastLocation{" +
                "mLeftLocation=" + formatLocation(leftLocation) +
                ", mRightLocation=" + formatLocation(rightLocation) +
                ", mLeftLastDate=" + leftLastDate +
                ", mRightLastDate=" + rightLastDate +
                ", mIsMonaural=" + monaural +
                '}';
    }

    private String formatLocation(Location location) {
        if (location == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("Location{");
        sb.append("lat=");
        sb.append(location.getLatitude());
        sb.append(", lng=");
        sb.append(location.getLongitude());
        sb.append('}');
        return sb.toString();
    }
}
