/*
 * Holds the live state reported for one hearing aid: the active program key, five volume levels, a
 * mute flag value, three fine-tuning values, a battery level and three streaming flags. copy() and
 * clone() both go through the copy constructor, so a copy never shares an array with its source.
 * Parcel writing and reading follow one fixed field order. The volume array is read into the
 * preallocated five-slot array, while the fine-tuning array is preceded by its own length so the
 * reader can allocate it first. Volume indices 1 to 4 carry the output, microphone, sound-in and
 * wups levels.
 */
package com.dornevia.falcon.service.hearigaids.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.Arrays;

public class DeviceData implements Parcelable
{
    /**
     * HearingAidDevice matches this key against program keys to find its current program.
     */
    private int programKey;
    /**
     * Fixed at five slots: setVolumeLevels copies into this same array and the Parcel constructor
     * reads into it, so its length must stay 5.
     */
    private int[] volumeLevels = new int[5];
    /**
     * HearingAidDevice reads these bit flags through GattFlags to decide whether a program or
     * feature is enabled.
     */
    private int mute;
    /**
     * Holds the low, mid and high values at indices 0, 1 and 2; setFinetuningValues can replace it
     * with an array of any length.
     */
    private int[] finetuning = new int[3];
    private int batteryLevel;
    private boolean tvStreaming;
    private boolean wlinkStreaming;
    private boolean mfiStreaming;

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // Never throws, because the copy is built with the copy constructor rather than
        // Object.clone.
        return copy();
    }

    public DeviceData()
    {
    }

    public DeviceData(final DeviceData otherDeviceData)
    {
        programKey = otherDeviceData.getProgramKey();
        // An explicit copy is needed here because getVolumeLevels returns the live array, whereas
        // getFinetuningValues already returns a copy.
        volumeLevels = Arrays.copyOf(otherDeviceData.getVolumeLevels(), otherDeviceData.getVolumeLevels().length);
        mute = otherDeviceData.getMute();
        finetuning = Arrays.copyOf(otherDeviceData.getFinetuningValues(), otherDeviceData.getFinetuningValues().length);
        batteryLevel = otherDeviceData.getBatteryLevel();
        tvStreaming = otherDeviceData.isTvStreaming();
        wlinkStreaming = otherDeviceData.isWlinkStreaming();
        mfiStreaming = otherDeviceData.isMfiStreaming();
    }

    public DeviceData(final Parcel from)
    {
        this.programKey = from.readInt();
        // readIntArray fills the existing five-slot array and throws a RuntimeException if the
        // parcel holds an array of a different length.
        from.readIntArray(volumeLevels);
        this.mute = from.readInt();
        // The extra length written ahead of the array sizes the target first, and readIntArray
        // then checks the length it reads against it.
        this.finetuning = new int[from.readInt()];
        from.readIntArray(this.finetuning);
        this.batteryLevel = from.readInt();
        // Each boolean is stored as one byte, 1 for true and 0 for false, and any non-zero byte
        // reads back as true.
        this.tvStreaming = from.readByte() != 0;
        this.wlinkStreaming = from.readByte() != 0;
        this.mfiStreaming = from.readByte() != 0;
    }

    public int getProgramKey()
    {
        return programKey;
    }

    public void setProgramKey(int program)
    {
        this.programKey = program;
    }

    public int[] getVolumeLevels()
    {
        // Returns the live array; HearingAidDevice reads and writes volume levels through it by
        // index.
        return volumeLevels;
    }

    public void setVolumeLevels(int[] volumeLevels)
    {
        // Copies exactly five values into the existing array, so the source must hold at least
        // five elements, and the caller keeps its own array.
        System.arraycopy(volumeLevels, 0, this.volumeLevels, 0, 5);
    }

    public void setVolumeLevel(int mode, int volume) {
        // The mode indexes the array directly, so a value outside 0 to 4 throws
        // ArrayIndexOutOfBoundsException.
        this.volumeLevels[mode] = volume;
    }

    public int getMute()
    {
        return mute;
    }

    public void setMute(int mute)
    {
        this.mute = mute;
    }

    public int getFinetuningLow()
    {
        // The low, mid and high accessors index 0, 1 and 2 directly, so they fail if
        // setFinetuningValues stored a shorter array.
        return finetuning[0];
    }

    public void setFinetuningLow(int finetuningLow)
    {
        this.finetuning[0] = finetuningLow;
    }

    public int getFinetuningMid()
    {
        return finetuning[1];
    }

    public void setFinetuningMid(int finetuningMid)
    {
        this.finetuning[1] = finetuningMid;
    }

    public int getFinetuningHigh()
    {
        return finetuning[2];
    }

    public void setFinetuningHigh(int finetuningHigh)
    {
        this.finetuning[2] = finetuningHigh;
    }

    public int[] getFinetuningValues()
    {
        // Returns a copy, so callers cannot change the stored values through the result.
        return Arrays.copyOf(finetuning, finetuning.length);
    }

    public void setFinetuningValues(@NonNull int[] finetuningValues)
    {
        // Stores a copy of the caller's array, and its length becomes the fine-tuning length that
        // writeToParcel records.
        finetuning = Arrays.copyOf(finetuningValues, finetuningValues.length);
    }

    public int getBatteryLevel()
    {
        return batteryLevel;
    }

    public void setBatteryLevel(int batteryLevel)
    {
        this.batteryLevel = batteryLevel;
    }

    public boolean isTvStreaming()
    {
        return tvStreaming;
    }

    public void setTvStreaming(boolean tvStreaming)
    {
        this.tvStreaming = tvStreaming;
    }

    public boolean isWlinkStreaming()
    {
        return wlinkStreaming;
    }

    public void setWlinkStreaming(boolean wlinkStreaming)
    {
        this.wlinkStreaming = wlinkStreaming;
    }

    public boolean isMfiStreaming()
    {
        return mfiStreaming;
    }

    public void setMfiStreaming(boolean mfiStreaming)
    {
        this.mfiStreaming = mfiStreaming;
    }

    @Override
    public String toString()
    {
        return "HaDeviceData{" +
                "programKey=" + programKey +
                ", volumeLevels=" + volumeSummary() +
                ", mute=" + mute +
                ", finetuning=" + Arrays.toString(finetuning) +
                ", batteryLevel=" + batteryLevel +
                ", TVStreaming=" + tvStreaming +
                ", WLinkStreaming=" + wlinkStreaming +
                ", MFIStreaming=" + mfiStreaming +
                '}';
    }

    private String volumeSummary()
    {
        // Index 0 of the volume array does not appear in this summary.
        return " micVol=" + volumeLevels[2] +
                ", soundInVol=" + volumeLevels[3] +
                ", wupsVol=" + volumeLevels[4] +
                ", outputVol=" + volumeLevels[1];
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(this.programKey);
        dest.writeIntArray(this.volumeLevels);
        dest.writeInt(this.mute);
        // Written ahead of the array so the Parcel constructor can allocate an array of the right
        // size; writeIntArray then writes the length again.
        dest.writeInt(this.finetuning.length);
        dest.writeIntArray(this.finetuning);
        dest.writeInt(this.batteryLevel);
        dest.writeByte(this.tvStreaming ? (byte) 1 : (byte) 0);
        dest.writeByte(this.wlinkStreaming ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mfiStreaming ? (byte) 1 : (byte) 0);
    }

    public static final Parcelable.Creator<DeviceData> CREATOR = new Parcelable.Creator<DeviceData>()
    {
        @Override
        public DeviceData createFromParcel(Parcel source)
        {
            return new DeviceData(source);
        }

        @Override
        public DeviceData[] newArray(int size)
        {
            return new DeviceData[size];
        }
    };

    public DeviceData copy()
    {
        return new DeviceData(this);
    }

    public int getMicVolumeLevel()
    {
        return volumeLevels[2];
    }

    public int getSoundInVolumeLevel()
    {
        return volumeLevels[3];
    }

    public void setSoundInVolumeLevel(int volumeLevel)
    {
        volumeLevels[3] = volumeLevel;
    }

    public void setMicVolumeLevel(int volume) {
        this.volumeLevels[2] = volume;
    }

    public int getWupsVolumeLevel() {
        return this.volumeLevels[4];
    }

    public void setWupsVolumeLevel(int level) {
        this.volumeLevels[4] = level;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        DeviceData that = (DeviceData) o;

        if (programKey != that.programKey)
            return false;
        if (mute != that.mute)
            return false;
        if (batteryLevel != that.batteryLevel)
            return false;
        if (tvStreaming != that.tvStreaming)
            return false;
        if (wlinkStreaming != that.wlinkStreaming)
            return false;
        if (mfiStreaming != that.mfiStreaming)
            return false;
        if (!Arrays.equals(volumeLevels, that.volumeLevels))
            return false;
        // Every field takes part and arrays are compared by contents; hashCode mixes the same
        // fields with the multiplier 31.
        return Arrays.equals(finetuning, that.finetuning);

    }

    @Override
    public int hashCode()
    {
        int result = programKey;
        result = 31 * result + Arrays.hashCode(volumeLevels);
        result = 31 * result + mute;
        result = 31 * result + Arrays.hashCode(finetuning);
        result = 31 * result + batteryLevel;
        result = 31 * result + (tvStreaming ? 1 : 0);
        result = 31 * result + (wlinkStreaming ? 1 : 0);
        result = 31 * result + (mfiStreaming ? 1 : 0);
        return result;
    }

}
