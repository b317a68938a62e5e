/*
 * Holds a hearing aid's stored configuration: a language code, a boot program number and two
 * five-slot volume arrays, one current and one neutral. The same fields move three ways: through
 * Gson under the m-prefixed names, through an Android Parcel in a fixed order, and through the
 * copy constructor, which duplicates the arrays. Mode numbers index the arrays directly, with mode
 * 2 read as the microphone volume and mode 3 as the sound-in volume.
 */
package com.dornevia.falcon.service.hearigaids.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.dornevia.falcon.service.hearigaids.messages.LanguageCode;

import java.util.Arrays;
import java.util.Locale;

public class DeviceConfig implements Parcelable
{
    /**
     * Gson reads and writes the annotated names, not the field names, so the JSON keeps these
     * m-prefixed keys even if a Java field is renamed.
     */
    @SerializedName("mSmartSpeakLanguage")
    private int smartSpeakLanguage;
    @SerializedName("mBootProgram")
    private int bootProgram;
    @SerializedName("mVolumes")
    private int[] volumes = new int[5];
    @SerializedName("mNeutralVolumes")
    private int[] neutralVolumes = new int[5];

    public DeviceConfig()
    {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; createIntArray restores
     * each array at its written length, and a null array comes back as null.
     */
    protected DeviceConfig(Parcel in)
    {
        this.smartSpeakLanguage = in.readInt();
        this.bootProgram = in.readInt();
        this.volumes = in.createIntArray();
        this.neutralVolumes = in.createIntArray();
    }

    public DeviceConfig(final DeviceConfig otherDeviceConfig)
    {
        // Arrays.copyOf gives the new config its own arrays, so later writes to either object's
        // volumes do not reach the other; both source arrays must be non-null.
        neutralVolumes = Arrays.copyOf(otherDeviceConfig.getNeutralVolumes(), otherDeviceConfig.getNeutralVolumes().length);
        volumes = Arrays.copyOf(otherDeviceConfig.getVolumes(), otherDeviceConfig.getVolumes().length);
        smartSpeakLanguage = otherDeviceConfig.getSmartSpeakLanguage();
        bootProgram = otherDeviceConfig.getBootProgram();
    }

    public int getSmartSpeakLanguage()
    {
        return smartSpeakLanguage;
    }

    /**
     * Maps the stored language code to a Locale through LanguageCode.
     */
    public Locale getLocale()
    {
        return LanguageCode.getLocale(smartSpeakLanguage);
    }

    public void setSmartSpeakLanguage(int smartSpeakLanguage)
    {
        this.smartSpeakLanguage = smartSpeakLanguage;
    }

    public int getBootProgram()
    {
        return bootProgram;
    }

    public void setBootProgram(int bootProgram)
    {
        this.bootProgram = bootProgram;
    }

    public int getVolume(int mode)
    {
        // Indexes the array directly, so a mode outside 0 to length-1 throws
        // ArrayIndexOutOfBoundsException.
        return volumes[mode];
    }

    public int[] getVolumes()
    {
        // Returns the live array, not a copy, so writing into it changes this config.
        return volumes;
    }

    public void setVolumes(int[] volumes)
    {
        // Keeps the caller's array itself, so later changes made by the caller show through here.
        this.volumes = volumes;
    }

    public int getNeutralVolume(int mode)
    {
        return neutralVolumes[mode];
    }

    public int[] getNeutralVolumes()
    {
        return neutralVolumes;
    }

    public void setNeutralVolumes(int[] neutralVolumes)
    {
        this.neutralVolumes = neutralVolumes;
    }

    public int getMicVolume()
    {
        return getVolume(2);
    }

    public int getSoundInVolume()
    {
        return getVolume(3);
    }

    public int getNeutralMicVolume()
    {
        return getNeutralVolume(2);
    }

    public int getNeutralSoundInVolume()
    {
        return getNeutralVolume(3);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        DeviceConfig that = (DeviceConfig) o;

        if (smartSpeakLanguage != that.smartSpeakLanguage)
            return false;
        if (bootProgram != that.bootProgram)
            return false;
        // Arrays.equals compares contents, so two configs holding equal values in separate arrays
        // are equal; hashCode uses Arrays.hashCode to stay consistent with this.
        if (!Arrays.equals(volumes, that.volumes))
            return false;
        return Arrays.equals(neutralVolumes, that.neutralVolumes);

    }

    @Override
    public int hashCode()
    {
        int result = smartSpeakLanguage;
        result = 31 * result + bootProgram;
        result = 31 * result + Arrays.hashCode(volumes);
        result = 31 * result + Arrays.hashCode(neutralVolumes);
        return result;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // This write order is the contract with the Parcel constructor: a new field must go in at
        // the same position on both sides.
        dest.writeInt(this.smartSpeakLanguage);
        dest.writeInt(this.bootProgram);
        dest.writeIntArray(this.volumes);
        dest.writeIntArray(this.neutralVolumes);
    }

    public static final Parcelable.Creator<DeviceConfig> CREATOR = new Parcelable.Creator<DeviceConfig>()
    {
        @Override
        public DeviceConfig createFromParcel(Parcel source)
        {
            return new DeviceConfig(source);
        }

        @Override
        public DeviceConfig[] newArray(int size)
        {
            return new DeviceConfig[size];
        }
    };

    @Override
    public String toString()
    {
        return "HaDeviceConfig{" + "mSmartSpeakLanguage=" + smartSpeakLanguage + ", mBootProgram=" + bootProgram + ", mVolumes=" + Arrays.toString(volumes) + ", mNeutralVolumes=" + Arrays.toString(neutralVolumes) + '}';
    }
}
