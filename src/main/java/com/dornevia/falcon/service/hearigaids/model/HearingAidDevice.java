/*
 * Models one hearing aid as an aggregate: identity and side, a DeviceConfig, a live DeviceData,
 * the binaural fitting mode, hardware and firmware details, lists of standard and personal
 * programs, and raw setting blocks. isComplete gates every program lookup. A lookup searches the
 * standard list, then the personal list, then a program built from the key alone. The mute value
 * in DeviceData is read and changed through GattFlags masks to tell whether a program or feature
 * is enabled. Volumes are read and written in the live DeviceData array at a program's VC mode
 * index. The device can be deep-copied with its copy constructor and written to and read back from
 * a Parcel.
 */
package com.dornevia.falcon.service.hearigaids.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.collection.SparseArrayCompat;

import com.dornevia.android.util.log.LogDispatcher;
import com.dornevia.falcon.service.hearigaids.HearingAidProgram;
import com.dornevia.falcon.service.hearigaids.ble.GattFlags;
import com.dornevia.falcon.service.hearigaids.ble.ModeChecks;
import com.dornevia.falcon.service.hearigaids.config.side.BinauralMode;
import com.dornevia.falcon.service.hearigaids.config.side.ProgramFamily;
import com.dornevia.falcon.service.hearigaids.config.side.Side;
import com.dornevia.falcon.service.hearigaids.device.DeviceDescriptor;

import java.util.ArrayList;
import java.util.List;

public class HearingAidDevice implements Parcelable
{
    private static final String TAG = "a";

    private String id;
    private Side side;
    private DeviceConfig config;
    private DeviceData data;
    private BinauralMode fittingMode;

    private String manufacturer;
    private String deviceModelNumber;
    private int privateLabel;
    private int modelCode;
    private FirmwareVersion firmwareVersion;

    /**
     * The standard programs must be non-null and non-empty for isComplete to pass, and they are
     * searched before personalPrograms.
     */
    private List<DeviceProgram> programs;
    /**
     * Starts as an empty list, so a device built from an id or a descriptor is not incomplete just
     * for lacking personal programs; a copy or an unparcelled device can still hold null here.
     */
    private List<DeviceProgram> personalPrograms = new ArrayList<>();

    /**
     * Set by callers and by the descriptor constructor; isUsable needs both this flag and
     * isComplete.
     */
    private boolean populated = false;

    /**
     * Raw setting bytes keyed by block number; they are not parcelled, take no part in equals or
     * hashCode, and the copy constructor shares this map instead of copying it.
     */
    private SparseArrayCompat<byte[]> settingBlocks = new SparseArrayCompat<>();

    /**
     * Carried by the copy constructor and the parcel, but ignored by equals and hashCode.
     */
    private boolean active = false;

    /**
     * Neither this nor the loader firmware is parcelled or compared by equals; only the copy
     * constructor carries them.
     */
    private FirmwareVersion patchFirmware;
    private FirmwareVersion loaderFirmware;

    public HearingAidDevice(final String id)
    {
        this.id = id;
    }

    /**
     * A complete device as the descriptor describes it, populated like the default device; the
     * device count is its model code.
     */
    public HearingAidDevice(final DeviceDescriptor descriptor)
    {
        id = descriptor.getId();
        side = descriptor.getSide();
        fittingMode = descriptor.getBinauralMode();
        modelCode = descriptor.getDeviceCount();
        config = descriptor.getConfig();
        data = descriptor.getData();
        programs = descriptor.getPrograms();
        // personalPrograms keeps its empty initial list, so the device is complete once every
        // value taken from the descriptor is non-null and the program list is non-empty.
        populated = true;
    }

    public HearingAidDevice(final HearingAidDevice otherDevice)
    {
        id = otherDevice.getId();

        side = otherDevice.getSide();
        // Nested objects are copied through their own copy constructors when present, so later
        // changes to the copy leave the source untouched; parts absent in the source stay null.
        if (otherDevice.getConfig() != null)
        {
            config = new DeviceConfig(otherDevice.getConfig());
        }
        fittingMode = otherDevice.getFittingMode();

        manufacturer = otherDevice.getManufacturer();
        deviceModelNumber = otherDevice.getDeviceModelNumber();
        privateLabel = otherDevice.getPrivateLabel();
        modelCode = otherDevice.getModelCode();

        if (otherDevice.getFirmwareVersion() != null)
        {
            firmwareVersion = new FirmwareVersion(otherDevice.getFirmwareVersion());
        }

        if (otherDevice.getPatchFirmware() != null)
        {
            patchFirmware = new FirmwareVersion(otherDevice.getPatchFirmware());
        }

        if (otherDevice.getLoaderFirmware() != null)
        {
            loaderFirmware = new FirmwareVersion(otherDevice.getLoaderFirmware());
        }

        if (otherDevice.getData() != null)
        {
            data = new DeviceData(otherDevice.getData());
        }

        // copyPrograms keeps a null list null and otherwise copies each program.
        programs = copyPrograms(otherDevice.getPrograms());
        personalPrograms = copyPrograms(otherDevice.getPersonalPrograms());
        populated = otherDevice.isPopulated();

        // The setting map is shared, not copied, so a putSetting on either device is seen by both.
        settingBlocks = otherDevice.getSettings();

        active = otherDevice.isActive();
    }

    public boolean isPopulated()
    {
        return populated;
    }

    public void setPopulated(boolean populated)
    {
        this.populated = populated;
    }

    /**
     * Returns null for a null list; otherwise it returns a new list of DeviceProgram copies in the
     * same order, so editing or removing entries in the result leaves the source alone.
     */
    public static List<DeviceProgram> copyPrograms(List<DeviceProgram> srcList)
    {
        if (srcList == null)
        {
            return null;
        }

        List<DeviceProgram> destList = new ArrayList<>();
        for (DeviceProgram p : srcList)
        {
            destList.add(new DeviceProgram(p));
        }

        return destList;
    }

    public String getId()
    {
        return id;
    }

    public Side getSide()
    {
        return side;
    }

    public void setSide(Side side)
    {
        this.side = side;
    }

    public DeviceConfig getConfig()
    {
        return config;
    }

    public void setConfig(DeviceConfig config)
    {
        this.config = config;
    }

    public BinauralMode getFittingMode()
    {
        return fittingMode;
    }

    public void setFittingMode(BinauralMode fittingMode)
    {
        this.fittingMode = fittingMode;
    }

    public DeviceData getData()
    {
        return data;
    }

    public void setData(DeviceData data)
    {
        this.data = data;
    }

    public List<DeviceProgram> getPrograms()
    {
        return programs;
    }

    public void setPrograms(List<DeviceProgram> programs)
    {
        this.programs = programs;
    }

    public byte[] getSetting(int settingBlockKey)
    {
        // Returns null when no block is stored under the key.
        return settingBlocks.get(settingBlockKey);
    }

    public SparseArrayCompat<byte[]> getSettings()
    {
        return settingBlocks;
    }

    public void putSetting(int settingBlockKey, byte[] bytes)
    {
        // Replaces any earlier block under the same key, and stores the byte array as given.
        settingBlocks.put(settingBlockKey, bytes);
    }

    public List<DeviceProgram> getPersonalPrograms()
    {
        return personalPrograms;
    }

    public void setPersonalPrograms(List<DeviceProgram> personalPrograms)
    {
        this.personalPrograms = personalPrograms;
    }

    @Nullable
    public DeviceProgram getCurrentProgram()
    {
        if (!isComplete())
        {
            return null;
        }
        // Resolves the program key reported in DeviceData through getProgram; if that finds
        // nothing, the first standard program is returned instead, which the isComplete check
        // above ensures exists.
        final int programKey = data.getProgramKey();
        final DeviceProgram program = getProgram(programKey);
        if (program != null)
        {
            return program;
        }
        else if (programs != null && !programs.isEmpty())
        {
            return programs.get(0);
        }

        return null;
    }


    @Nullable
    public DeviceProgram getProgram(final int programKey)
    {
        // Returns null before any search when the device is incomplete, and the isComplete call
        // logs each missing part.
        if (!isComplete())
        {
            LogDispatcher.debug(TAG, "getProgram(" + programKey + ") | not populated.");
            return null;
        }

        // The standard list is searched first, so a key present in both lists resolves to the
        // standard entry, and within a list the first match wins.
        for (DeviceProgram program : getPrograms())
        {
            if (program.getProgramKey() == programKey)
            {
                return program;
            }
        }

        for (DeviceProgram program : getPersonalPrograms())
        {
            if (program.getProgramKey() == programKey)
            {
                return program;
            }
        }

        // A key found in neither list falls back to DeviceProgram.createProgram, whose null result
        // is passed on as null.
        DeviceProgram program = DeviceProgram.createProgram(programKey);
        if (program != null)
        {
            return program;
        }

        LogDispatcher.debug(TAG, "getProgram(" + programKey + ") | program doesn't exists.");
        return null;
    }

    /**
     * Creation time stamp of the program with the key, 0 when the device has no such program.
     */
    public long getProgramTimestamp(final int programKey)
    {
        final DeviceProgram program = getProgram(programKey);
        return program != null ? program.getCreationTimeStamp() : 0;
    }

    /**
     * Removes only the first personal program with the key, and does nothing when none matches.
     */
    public void removePersonalProgram(final int key) {
        int index = indexOfPersonalProgram(key);
        if (index != -1) {
            personalPrograms.remove(index);
        }
    }

    public void removeProgram(final int key) {
        // The program list must be non-null here, because indexOfProgram calls size on it; as with
        // personal programs, only the first match is removed.
        int index = indexOfProgram(programs, key);
        if (index != -1) {
            programs.remove(index);
        }
    }

    private int indexOfPersonalProgram(final int key) {
        return indexOfProgram(personalPrograms, key);
    }

    /**
     * Linear search by program key that returns the first matching index, or -1 when none matches.
     */
    private int indexOfProgram(List<DeviceProgram> programs, int key) {
        for (int i = 0; i< programs.size(); i++) {
            DeviceProgram program = programs.get(i);
            if (program.getProgramKey() == key) {
                return i;
            }
        }
        return -1;
    }

    public int getVolume(final int mode)
    {
        // Reads the stored config volume for the mode, unlike getVolumeLevel, which reads the live
        // DeviceData level; config must be set.
        return config.getVolume(mode);
    }

    public int getCurrentVolume()
    {
        // Reads the live level at the current program's VC mode index; on an incomplete device
        // getCurrentProgram returns null, and this call then throws a NullPointerException.
        return (getVolumeLevel(getCurrentProgram().getProgVcMode()));
    }

    public int getVolumeLevel(final int mode)
    {
        return data.getVolumeLevels()[mode];
    }
    
    public void setCurrentVolume(final int volume)
    {
        setVolumeLevel(getCurrentProgram().getProgVcMode(), volume);
    }

    private void setVolumeLevel(final int mode, final int volume)
    {
        // Writes through the live array returned by DeviceData.getVolumeLevels, so the change
        // lands in data without calling a setter.
        data.getVolumeLevels()[mode] = volume;
    }

    public int getMute()
    {
        return getData().getMute();
    }

    public boolean isCurrentProgramEnabled()
    {
        return isProgramEnabled(getCurrentProgram());
    }

    @VisibleForTesting
    public boolean isProgramEnabled(final DeviceProgram program)
    {
        int muteFlag = data.getMute();

        // The checks run in order and the first one that applies decides: MT programs and programs
        // with the special mic on depend only on flag one.
        if (ProgramFamily.MT.equals(program.getProgramType()) || program.isSpecialMicOn())
        {
            return GattFlags.hasFlagOne(muteFlag);
        }
        // Zen programs with the mic on in mode three or four also depend only on flag one.
        if (ProgramFamily.Zen.equals(program.getProgramType())
                && program.isMicOn()
                && (ModeChecks.isModeFour(program) || ModeChecks.isModeThree(program)))
        {
            return GattFlags.hasFlagOne(muteFlag);
        }
        // A Zen program with the mic off in mode four returns true when flag two is set; with flag
        // two clear it falls through to the general VC mode check.
        if (ProgramFamily.Zen.equals(program.getProgramType())
                && !program.isMicOn()
                && ModeChecks.isModeFour(program))
        {
            if (GattFlags.hasFlagTwo(muteFlag))
            {
                return GattFlags.hasFlagTwo(muteFlag);
            }
        }

        // In every other case the program's VC mode picks the bit; for example, a mode 3 program
        // is enabled exactly when flag two is set.
        return isFeatureBitSet(program.getProgVcMode(), muteFlag);
    }

    public boolean isFeatureEnabled(final int mode)
    {
        // Applies the same mode-to-flag mapping as the last step of isProgramEnabled to the
        // current mute value.
        return isFeatureBitSet(mode, data.getMute());
    }

    private boolean isFeatureBitSet(final int mode, final int muteFlags)
    {
        boolean bitSet;
        // Modes 2, 3 and 4 map to flags one, two and four, and any other mode counts as not
        // enabled.
        switch (mode)
        {
            case 2:
                bitSet = GattFlags.hasFlagOne(muteFlags);
                break;
            case 3:
                bitSet = GattFlags.hasFlagTwo(muteFlags);
                break;
            case 4:
                bitSet = GattFlags.hasFlagFour(muteFlags);
                break;
            default:
                bitSet = false;
        }
        return bitSet;
    }

    public void setMute(final int mute)
    {
        data.setMute(mute);
    }

    public void setCurrentProgramEnabled(final boolean enabled)
    {
        // Enabling ORs the program's flag mask into mute, so flags already set stay set; disabling
        // clears that mask through updateFeatureFlags.
        int gf = GattFlags.getGattFlags(getCurrentProgram());
        if (enabled)
        {
            data.setMute(data.getMute() | gf);
        }
        else
        {
            updateFeatureFlags(gf);
        }
    }

    public void setProgramEnabled(final int programKey, final boolean enabled)
    {
        if (enabled)
        {
            // Does the same as setCurrentProgramEnabled, but for the program that getProgram
            // resolves from the key.
            data.setMute(data.getMute() | GattFlags.getGattFlags(getProgram(programKey)));
        }
        else
        {
            updateFeatureFlags(GattFlags.getGattFlags(getProgram(programKey)));
        }
    }

    // Keeps only the currently set flags that are not part of the given mask
    private void updateFeatureFlags(int gf)
    {
        // Example: with flags one and two set and a mask holding flag two, only flag one remains
        // set afterwards.
        int flags = 0;
        if (!GattFlags.hasFlagOne(gf) && GattFlags.hasFlagOne(data.getMute()))
        {
            flags = 1;
        }

        if (!GattFlags.hasFlagTwo(gf) && GattFlags.hasFlagTwo(data.getMute()))
        {
            flags |= 2;
        }
        if (!GattFlags.hasFlagFour(gf) && GattFlags.hasFlagFour(data.getMute()))
        {
            flags |= 4;
        }

        // The new value is built only from 1, 2 and 4, so any other bits of the old mute value are
        // dropped.
        data.setMute(flags);
    }

    public boolean isUsable()
    {
        // A device built from an id alone stays unusable until its parts are set and it is marked
        // populated.
        return isComplete() && populated;
    }

    public boolean isComplete()
    {
        boolean complete;

        // Every missing part is logged before the result is computed, so one call can log several
        // lines; this happens on each program lookup too.
        logWarning(id == null, "mID is null");
        logWarning(side == null, "mSide is null");
        logWarning(config == null, "mConfig is null");
        logWarning(fittingMode == null, "mFittingMode is null");
        logWarning(data == null, "mData is null");
        logWarning(programs == null, "mPrograms is null");
        logWarning(programs != null && programs.isEmpty(), "mPrograms is empty");
        logWarning(personalPrograms == null, "mPersonalPrograms is null");

        // The device is complete only when id, side, config, fitting mode and data are all
        // present, the program list is non-empty, and the personal program list is non-null.
        complete = (id != null) &&
                (side != null) &&
                (config != null) &&
                (fittingMode != null) &&
                (data != null) &&
                (programs != null && !programs.isEmpty()) &&
                (personalPrograms != null);

        return complete;
    }

    private void logWarning(final boolean predicate, final String message)
    {
        if (predicate)
        {
            LogDispatcher.debug(TAG, message);
        }
    }

    public HearingAidProgram getProgramState(int programKey)
    {
        if (!isComplete())
        {
            return null;
        }
        // Searching through the Standard program
        for (DeviceProgram program : getPrograms())
        {
            if (program.getProgramKey() == programKey)
            {
                return HearingAidProgram.createFor(program, this);
            }
        }
        // Searching through the Personal program
        for (DeviceProgram program : getPersonalPrograms())
        {
            if (program.getProgramKey() == programKey)
            {
                // Personal programs are wrapped with createStandard, whereas standard and special
                // programs go through createFor.
                return HearingAidProgram.createStandard(program, this);
            }
        }

        // Searching among SpecialProgram
        if (DeviceProgram.isSpecialKey(programKey))
        {
            // Unlike getProgram, the key-only fallback is tried only for keys that
            // DeviceProgram.isSpecialKey accepts.
            DeviceProgram program = DeviceProgram.createProgram(programKey);
            if (program != null)
            {
                return HearingAidProgram.createFor(program, this);
            }
        }

        return null;
    }

    public FirmwareVersion getFirmwareVersion()
    {
        return firmwareVersion;
    }

    public void setFirmwareVersion(FirmwareVersion firmwareVersion)
    {
        this.firmwareVersion = firmwareVersion;
    }

    public FirmwareVersion getPatchFirmware()
    {
        return patchFirmware;
    }

    public void setPatchFirmware(FirmwareVersion patchFirmware)
    {
        this.patchFirmware = patchFirmware;
    }

    public FirmwareVersion getLoaderFirmware()
    {
        return loaderFirmware;
    }

    public void setLoaderFirmware(FirmwareVersion loaderFirmware)
    {
        this.loaderFirmware = loaderFirmware;
    }

    public int getModelCode()
    {
        return modelCode;
    }

    public void setModelCode(int modelCode)
    {
        this.modelCode = modelCode;
    }

    public int getPrivateLabel()
    {
        return privateLabel;
    }

    public void setPrivateLabel(int privateLabel)
    {
        this.privateLabel = privateLabel;
    }

    public String getPrivateLabelName()
    {
        // Codes 0 to 2 have fixed names, and any other code prints as unknown with its number; for
        // example, 7 gives unknown(7).
        switch (privateLabel)
        {
            case 0:
                return "Dornevia";
            case 1:
                return "Grand Audition";
            case 2:
                return "Acuitis";
            default:
                return "unknown(" + privateLabel + ")";
        }
    }

    public String getManufacturer()
    {
        return manufacturer;
    }

    public String getDeviceModelNumber()
    {
        return deviceModelNumber;
    }

    public void setManufacturer(String manufacturer)
    {
        this.manufacturer = manufacturer;
    }

    public void setDeviceModelNumber(String deviceModelNumber)
    {
        this.deviceModelNumber = deviceModelNumber;
    }

    @Deprecated
    public boolean isFirstProgramFlagged(){
        // True only when a current program exists and isMtOrZen holds for it, so an incomplete
        // device gives false.
        DeviceProgram currentProgram = getCurrentProgram();
        return currentProgram != null && currentProgram.isMtOrZen();
    }

    @Override
    public String toString()
    {
        return describe(false);
    }

    /**
     * With full false the text holds identity, hardware and firmware only; with full true it adds
     * the config, the data and the program list sizes, skipping data and lists that are null.
     */
    public String describe(boolean full)
    {
        StringBuilder deviceInfo = new StringBuilder();
        // The model key appears twice: first with the name from modelName, then with the raw model
        // code.
        deviceInfo.append("HaDevice{")
                .append("id=").append(id)
                .append(", side=").append(side)
                .append(", fittingMode=").append(fittingMode)
                .append(", manufacturer=").append(manufacturer)
                .append(", deviceModelNumber=").append(deviceModelNumber)
                .append(", model=").append(modelName())
                .append(", privateLabel=").append(getPrivateLabelName())
                .append(", model=").append(modelCode)
                .append(", firmwareVersion=").append(firmwareVersion);

        if (full)
        {
            deviceInfo.append(", ").append(config);
            if (data != null)
                deviceInfo.append(", ").append(data);
            if (programs != null)
                deviceInfo.append(", programs.size=").append(programs.size());
            if (personalPrograms != null)
                deviceInfo.append(", personalPrograms.size=").append(personalPrograms.size());
        }

        deviceInfo.append("}");

        return deviceInfo.toString();
    }

    private String modelName() {
        // Model codes 0 and 1 have fixed names, and any other code gives unknown.
        switch (modelCode) {
            case 0: return "falcon";
            case 1: return "hawk";
            default: return "unknown";
        }
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        HearingAidDevice that = (HearingAidDevice) o;

        // Compares identity, hardware, firmware, config, data and both program lists; populated,
        // active, setting blocks and the patch and loader firmware take no part, and hashCode
        // covers the same fields.
        return privateLabel == that.privateLabel && modelCode == that.modelCode &&
                (id != null ? id.equals(that.id) : that.id == null) && side == that.side &&
                (config != null ? config.equals(that.config) : that.config == null) && fittingMode == that.fittingMode &&
                (manufacturer != null ? manufacturer.equals(that.manufacturer) : that.manufacturer == null) &&
                (deviceModelNumber != null ? deviceModelNumber.equals(that.deviceModelNumber) : that.deviceModelNumber == null) &&
                (firmwareVersion != null ? firmwareVersion.equals(that.firmwareVersion) : that.firmwareVersion == null) &&
                (data != null ? data.equals(that.data) : that.data == null) &&
                (programs != null ? programs.equals(that.programs) : that.programs == null) &&
                (personalPrograms != null ? personalPrograms.equals(that.personalPrograms) : that.personalPrograms == null);
    }

    @Override
    public int hashCode()
    {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (side != null ? side.hashCode() : 0);
        result = 31 * result + (config != null ? config.hashCode() : 0);
        result = 31 * result + (fittingMode != null ? fittingMode.hashCode() : 0);
        result = 31 * result + (manufacturer != null ? manufacturer.hashCode() : 0);
        result = 31 * result + (deviceModelNumber != null ? deviceModelNumber.hashCode() : 0);
        result = 31 * result + privateLabel;
        result = 31 * result + modelCode;
        result = 31 * result + (firmwareVersion != null ? firmwareVersion.hashCode() : 0);
        result = 31 * result + (data != null ? data.hashCode() : 0);
        result = 31 * result + (programs != null ? programs.hashCode() : 0);
        result = 31 * result + (personalPrograms != null ? personalPrograms.hashCode() : 0);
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
        // The write order must match the Parcel constructor read for read; setting blocks and the
        // patch and loader firmware are not written.
        dest.writeString(id);
        // Enums are stored as ordinals, with -1 for null, so the reading side must have the same
        // order of enum constants.
        dest.writeInt(side == null ? -1 : side.ordinal());
        dest.writeParcelable(config, flags);
        dest.writeInt(fittingMode != null ? fittingMode.ordinal() : -1);
        dest.writeString(manufacturer);
        dest.writeString(deviceModelNumber);
        dest.writeInt(privateLabel);
        dest.writeInt(modelCode);
        dest.writeParcelable(firmwareVersion, flags);
        dest.writeParcelable(data, flags);
        // writeTypedList records a null list, and createTypedArrayList turns it back into null.
        dest.writeTypedList(programs);
        dest.writeTypedList(personalPrograms);
        dest.writeByte(populated ? (byte) 1 : (byte) 0);
        dest.writeByte(active ? (byte) 1 : (byte) 0);
    }

    protected HearingAidDevice(Parcel in)
    {
        id = in.readString();
        int tmpSide = in.readInt();
        // An ordinal of -1 restores null, and any other value indexes Side.values().
        this.side = tmpSide == -1 ? null : Side.values()[tmpSide];
        this.config = in.readParcelable(DeviceConfig.class.getClassLoader());
        int tmpFittingMode = in.readInt();
        this.fittingMode = tmpFittingMode == -1 ? null : BinauralMode.values()[tmpFittingMode];
        this.manufacturer = in.readString();
        this.deviceModelNumber = in.readString();
        this.privateLabel = in.readInt();
        this.modelCode = in.readInt();
        this.firmwareVersion = in.readParcelable(FirmwareVersion.class.getClassLoader());
        this.data = in.readParcelable(DeviceData.class.getClassLoader());
        this.programs = in.createTypedArrayList(DeviceProgram.CREATOR);
        // This overwrites the empty initial personal list, so a null written list comes back as
        // null; the setting blocks start as a new empty map.
        this.personalPrograms = in.createTypedArrayList(DeviceProgram.CREATOR);
        this.populated = in.readByte() != 0;
        this.active = in.readByte() != 0;
    }

    public static final Parcelable.Creator<HearingAidDevice> CREATOR = new Parcelable.Creator<HearingAidDevice>()
    {
        @Override
        public HearingAidDevice createFromParcel(Parcel source)
        {
            return new HearingAidDevice(source);
        }

        @Override
        public HearingAidDevice[] newArray(int size)
        {
            return new HearingAidDevice[size];
        }
    };

    public boolean isActive()
    {
        return active;
    }

    public void setActive(boolean active)
    {
        this.active = active;

    }
}
