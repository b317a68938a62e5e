/*
 * Mutable snapshot of both channel states plus volume, program, balance and tone, parcelled as one
 * object and compared field by field. The no-argument constructor leaves both channels null and
 * every number 0, and the setters fill them in.
 */
package com.dornevia.falcon.service.hearigaids.status;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceSettings implements Parcelable {
    private ChannelState left;
    private ChannelState right;
    private int volume;
    private int program;
    private int balance;
    private int tone;

    public DeviceSettings() {
    }

    protected DeviceSettings( Parcel in ) {
        // The read order (left, right, volume, program, balance, tone) must match writeToParcel
        // exactly, or each field would take another field's bytes.
        left = in.readParcelable( ChannelState.class.getClassLoader() );
        right = in.readParcelable( ChannelState.class.getClassLoader() );
        volume = in.readInt();
        program = in.readInt();
        balance = in.readInt();
        tone = in.readInt();
    }

    public static final Creator<DeviceSettings> CREATOR = new Creator<DeviceSettings>() {
        @Override
        public DeviceSettings createFromParcel( Parcel in ) {
            return new DeviceSettings( in );
        }

        @Override
        public DeviceSettings[] newArray( int size ) {
            return new DeviceSettings[size];
        }
    };

    public ChannelState getLeft() {
        return left;
    }

    public void setLeft( ChannelState left ) {
        this.left = left;
    }

    public ChannelState getRight() {
        return right;
    }

    public void setRight( ChannelState right ) {
        this.right = right;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume( int volume ) {
        this.volume = volume;
    }

    public int getProgram() {
        return program;
    }

    public void setProgram( int program ) {
        this.program = program;
    }

    public int getBalance() {
        return balance;
    }

    public void setBalance( int balance ) {
        this.balance = balance;
    }

    public int getTone() {
        return tone;
    }

    public void setTone( int tone ) {
        this.tone = tone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags ) {
        // Each channel is written as a nested Parcelable, so either one may be null and is read
        // back as null.
        dest.writeParcelable( this.left, flags );
        dest.writeParcelable( this.right, flags );
        dest.writeInt( this.volume );
        dest.writeInt( this.program );
        dest.writeInt( this.balance );
        dest.writeInt( this.tone );
    }

    @Override
    public boolean equals( Object o ) {
        if ( this == o ) { return true; }
        if ( o == null || getClass() != o.getClass() ) { return false; }

        DeviceSettings that = (DeviceSettings) o;

        // Two null channels count as equal, while one null and one set channel do not; two set
        // channels defer to ChannelState.equals.
        if ( left == null && that.left != null ) {
            return false;
        } else if ( left != null && that.left == null ) {
            return false;
        } else if ( left != null && that.left != null ) {
            if ( !left.equals( that.left ) ) { return false; }
        }

        if ( right == null && that.right != null ) {
            return false;
        } else if ( right != null && that.right == null) {
            return false;
        } else if ( right != null && that.right != null ) {
            if ( !right.equals( that.right ) ) { return false; }
        }

        if ( volume != that.volume ) { return false; }
        if ( program != that.program ) { return false; }
        if ( balance != that.balance ) { return false; }
        return tone == that.tone;
    }

    @Override
    public int hashCode() {
        int result = 0;

        // Each channel adds its flag plus its level, so equal ChannelStates always add the same
        // amount and hashCode stays consistent with equals. For example, (true, 2) and (false, 3)
        // both add 3, and equals still tells them apart. A null channel adds 0.
        result = 31 * result + ( left != null ? ( left.getEnabled() ? 1 : 0 ) + left.getLevel() : 0 );

        result = 31 * result + ( right != null ? ( right.getEnabled() ? 1 : 0 ) + right.getLevel() : 0 );

        result = 31 * result + volume;
        result = 31 * result + program;
        result = 31 * result + balance;
        result = 31 * result + tone;
        return result;
    }
}
