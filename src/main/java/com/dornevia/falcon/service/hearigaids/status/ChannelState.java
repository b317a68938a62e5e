/*
 * An enabled flag and a level for one channel, both set only at construction, passed between
 * Android components as a Parcelable and compared by value.
 */
package com.dornevia.falcon.service.hearigaids.status;

import android.os.Parcel;
import android.os.Parcelable;

public class ChannelState implements Parcelable {

    private boolean enabled;
    private int level;

    public ChannelState( boolean enabled, int level ) {
        this.enabled = enabled;
        this.level = level;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Reads the fields in the order writeToParcel writes them, the flag as one byte and then the
     * level; both methods must change together.
     */
    protected ChannelState( Parcel in ) {
        this.enabled = in.readByte() != 0;
        this.level = in.readInt();
    }

    public static final Creator<ChannelState> CREATOR = new Creator<ChannelState>() {
        @Override
        public ChannelState createFromParcel( Parcel in ) {
            return new ChannelState( in );
        }

        @Override
        public ChannelState[] newArray( int size ) {
            return new ChannelState[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags ) {
        // The boolean is stored as byte 1 or 0, and the reading constructor turns it back by
        // testing for non-zero.
        dest.writeByte( (byte) ( this.enabled ? 1 : 0 ) );
        dest.writeInt( this.level );
    }

    @Override
    public int hashCode() {
        int result = 0;
        // Example: enabled with level 5 gives 31 * 1 + 5 = 36.
        result = 31 * result + ( enabled ? 1 : 0 );
        result = 31 * result + level;
        return result;
    }

    @Override
    public boolean equals( Object o ) {
        if ( this == o ) { return true; }
        if ( o == null || getClass() != o.getClass() ) { return false; }

        ChannelState that = (ChannelState) o;
        if ( enabled != that.enabled ) { return false; }
        return level == that.level;
    }
}
