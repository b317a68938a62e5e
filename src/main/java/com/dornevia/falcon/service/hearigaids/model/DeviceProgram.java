/*
 * Holds the settings of one device program (slot location, key, template, prompt indexes, a
 * five-slot volume array, fine-tuning values and raw byte blobs) and moves them through two
 * serialisers: Gson, through the SerializedName keys, and Android Parcel, in a fixed field order
 * shared by the Parcel constructor and writeToParcel. setProgramTemplate also derives programType
 * from the template, so the family follows the template unless setProgramType is called
 * afterwards. createProgram builds defaults for a fixed set of keys. Static helpers sort keys into
 * focus, custom, low and special ranges, and the instance predicates combine these with
 * programType and micOn. Setters return this so calls can be chained.
 */
package com.dornevia.falcon.service.hearigaids.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.dornevia.android.util.DrawableStates;
import com.dornevia.falcon.service.hearigaids.ble.ModeChecks;
import com.dornevia.falcon.service.hearigaids.messages.PromptMessage;
import com.dornevia.falcon.service.hearigaids.config.side.Program;
import com.dornevia.falcon.service.hearigaids.config.side.ProgramFamily;

import java.util.Arrays;

public class DeviceProgram implements Parcelable {

    /**
     * Keys 12 to 15. isFocusKey and getFocus test against this list, and createProgram gives these
     * keys the FRONT, BACK, LEFT and RIGHT prompts in that order.
     */
    protected static final int[] FOCUS_KEYS = {12, 13, 14, 15};
    /**
     * Keys accepted by isValidProgramKey, passed to DrawableStates.contains. 22 is not in the
     * list, so isValidProgramKey(22) is false even though isSpecialKey(22) is true.
     */
    protected static final int[] PROGRAM_KEYS = {19, 20, 21, 23, 25, 27, 29, 31};

    /**
     * Orders programs by ascending programKey. Integer.compare is used instead of subtracting the
     * keys, which could overflow for keys of opposite sign and far apart.
     */
    public static final java.util.Comparator<DeviceProgram> BY_PROGRAM_KEY = new java.util.Comparator<DeviceProgram>() {
        @Override
        public int compare(DeviceProgram f1, DeviceProgram f2) {
            return Integer.compare(f1.getProgramKey(), f2.getProgramKey());
        }
    };

    /**
     * Orders programs by ascending location, the slot position that newProgram sets equal to the
     * key.
     */
    public static final java.util.Comparator<DeviceProgram> BY_LOCATION = new java.util.Comparator<DeviceProgram>() {
        @Override
        public int compare(DeviceProgram f1, DeviceProgram f2) {
            return Integer.compare(f1.getLocation(), f2.getLocation());
        }
    };

    /**
     * The annotation value, not the Java field name, is the JSON key Gson reads and writes. A
     * field can be renamed freely, but changing the annotation changes the JSON key.
     */
    @SerializedName("mLocation")
    private int location;

    @SerializedName("mIcon")
    private int icon;

    @SerializedName("mProgramKey")
    private int programKey;

    @SerializedName("mBasedOnProgramKey")
    private int basedOnProgramKey;

    @SerializedName("mProgramTemplate")
    private int programTemplate;

    @SerializedName("mProgramType")
    private ProgramFamily programType;

    @SerializedName("mLongkey")
    private boolean longkey;

    /**
     * Starts as the NO_MESSAGE index, so a program from the no-arg constructor carries no prompt
     * until one is set.
     */
    @SerializedName("mSmartSpeakA")
    private int smartSpeakA = PromptMessage.NO_MESSAGE.getIndex();

    @SerializedName("mSmartSpeakB")
    private int smartSpeakB = PromptMessage.NO_MESSAGE.getIndex();

    @SerializedName("mProgVcMode")
    private int progVcMode;

    @SerializedName("mMicOn")
    private int micOn;

    /**
     * Five slots, indexed 0 to 4 by getVolumeAt and setVolumeAt. getVolume2 to getVolume4 read
     * fixed slots of the same array.
     */
    @SerializedName("mVolume")
    private int[] volume = new int[5];

    @SerializedName("mMute")
    private int mute;

    @SerializedName("mPpStack")
    private int ppStack;

    /**
     * Has no initializer. The no-arg constructor allocates three zeros, and setFinetuning accepts
     * only arrays of length 3.
     */
    @SerializedName("mFinetuning")
    private int[] finetuning;

    @SerializedName("mVolumeSteps")
    private int volumeSteps;

    @SerializedName("mSoundInVolumeSteps")
    private int soundInVolumeSteps;

    @SerializedName("mWupsLearning")
    private byte[] wupsLearning;

    @SerializedName("mCreationTimeStamp")
    private long creationTimeStamp = 0;

    @SerializedName("mUsageCount")
    private int usageCount = 0;

    /**
     * Has no SerializedName, so Gson uses the field name as the JSON key. The field is still
     * written to and read from the parcel.
     */
    private byte[] tvStreamId;

    /**
     * Parcelable requires this static CREATOR, which rebuilds an instance through the protected
     * Parcel constructor.
     */
    public static final Creator<DeviceProgram> CREATOR = new Creator<DeviceProgram>() {
        @Override
        public DeviceProgram createFromParcel(final Parcel p) {
            return new DeviceProgram(p);
        }

        @Override
        public DeviceProgram[] newArray(final int s) {
            return new DeviceProgram[s];
        }
    };

    /**
     * setProgramTemplate(0) is used here instead of a plain assignment so that programType is
     * derived at the same time. volume already holds five zeros from its initializer.
     */
    public DeviceProgram() {
        this.setProgramTemplate(0);
        this.finetuning = new int[3];
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A new field must be added at
     * the same position in both methods, or every later value is read into the wrong field.
     */
    protected DeviceProgram(final Parcel in) {
        this.location = in.readInt();
        this.icon = in.readInt();
        this.programKey = in.readInt();
        this.basedOnProgramKey = in.readInt();
        this.programTemplate = in.readInt();
        final int tmpProgramType = in.readInt();
        // The family travels as its ordinal, with -1 meaning null. Reordering the ProgramFamily
        // constants changes which family a given ordinal reads back as.
        this.programType = tmpProgramType == -1 ? null : ProgramFamily.values()[tmpProgramType];
        // The boolean is stored as one byte, and any nonzero byte reads as true.
        this.longkey = in.readByte() != 0;
        this.smartSpeakA = in.readInt();
        this.smartSpeakB = in.readInt();
        this.progVcMode = in.readInt();
        this.micOn = in.readInt();
        // createIntArray returns null when writeIntArray was given null, so volume and finetuning
        // can come back null here.
        this.volume = in.createIntArray();
        this.mute = in.readInt();
        this.ppStack = in.readInt();
        this.finetuning = in.createIntArray();
        this.volumeSteps = in.readInt();
        this.soundInVolumeSteps = in.readInt();
        this.wupsLearning = in.createByteArray();
        this.creationTimeStamp = in.readLong();
        this.usageCount = in.readInt();
        this.tvStreamId = in.createByteArray();
    }

    /**
     * Copies through the setters rather than the fields. programType is therefore re-derived by
     * setProgramTemplate from other.programTemplate, not copied from other.programType.
     */
    public DeviceProgram(final DeviceProgram other) {
        this.setLocation(other.location);
        this.setIcon(other.icon);
        this.setProgramKey(other.programKey);
        this.setBasedOnProgramKey(other.basedOnProgramKey);
        this.setProgramTemplate(other.programTemplate);
        this.setLongkey(other.longkey);
        this.setSmartSpeakA(other.smartSpeakA);
        this.setSmartSpeakB(other.smartSpeakB);
        this.setProgVcMode(other.progVcMode);
        this.setMicOn(other.micOn);

        // Arrays.copyOf gives this instance its own array, so later setVolumeAt calls on either
        // object do not affect the other. If other.volume is null, this keeps its fresh five-slot
        // array.
        if (other.getVolume() != null) {
            this.setVolume(Arrays.copyOf(other.volume, other.volume.length));
        }

        this.setMute(other.mute);
        // setPpStack stores only 0, 1 or 2. For any other value ppStack keeps its default of 0
        // here.
        this.setPpStack(other.ppStack);
        this.setVolumeSteps(other.volumeSteps);
        this.setSoundInVolumeSteps(other.soundInVolumeSteps);

        // This constructor does not allocate finetuning. If other.finetuning is null, or a copy is
        // rejected because its length is not 3, the field stays null.
        if (other.getFinetuning() != null) {
            this.setFinetuning(Arrays.copyOf(other.getFinetuning(), other.getFinetuning().length));
        }

        if (other.getWupsLearning() != null) {
            this.setWupsLearning(Arrays.copyOf(other.getWupsLearning(), other.getWupsLearning().length));
        }

        this.setUsageCount(other.usageCount);
        this.setCreationTimeStamp(other.creationTimeStamp);

        // Assigns the same array reference, so both programs share one tvStreamId array and a
        // write into it shows through both.
        this.setTvStreamId(other.getTvStreamId());
    }

    public int getLocation() {
        return location;
    }

    public DeviceProgram setLocation(final int location) {
        this.location = location;
        return this;
    }

    public int getIcon() {
        return icon;
    }

    public DeviceProgram setIcon(final int icon) {
        this.icon = icon;
        return this;
    }

    public int getProgramKey() {
        return programKey;
    }

    public DeviceProgram setProgramKey(final int programKey) {
        this.programKey = programKey;
        return this;
    }

    public int getBasedOnProgramKey() {
        return basedOnProgramKey;
    }

    public DeviceProgram setBasedOnProgramKey(final int basedOnProgramKey) {
        this.basedOnProgramKey = basedOnProgramKey;
        return this;
    }

    public int getVolumeSteps() {
        return volumeSteps;
    }

    public DeviceProgram setVolumeSteps(final int volumeSteps) {
        this.volumeSteps = volumeSteps;
        return this;
    }

    public int getSoundInVolumeSteps() {
        return soundInVolumeSteps;
    }

    public DeviceProgram setSoundInVolumeSteps(final int soundInVolumeSteps) {
        this.soundInVolumeSteps = soundInVolumeSteps;
        return this;
    }

    public int getProgramTemplate() {
        return programTemplate;
    }

    /**
     * Overwrites programType with ProgramFamily.fromTemplateProgram(template). A setProgramType
     * call made before this one is lost, so call setProgramType last when the family must differ
     * from the template.
     */
    public DeviceProgram setProgramTemplate(final int programTemplate) {
        this.programTemplate = programTemplate;
        this.programType = ProgramFamily.fromTemplateProgram(this.programTemplate);
        return this;
    }

    public boolean isLongkey() {
        return longkey;
    }

    public DeviceProgram setLongkey(final boolean longkey) {
        this.longkey = longkey;
        return this;
    }

    public int getSmartSpeakA() {
        return smartSpeakA;
    }

    /**
     * Stores only the message's index. The int overload below holds the value.
     */
    public DeviceProgram setSmartSpeakA(final PromptMessage promptMsg) {
        return this.setSmartSpeakA(promptMsg.getIndex());
    }

    public DeviceProgram setSmartSpeakA(final int smartSpeakA) {
        this.smartSpeakA = smartSpeakA;
        return this;
    }

    public int getSmartSpeakB() {
        return smartSpeakB;
    }

    public DeviceProgram setSmartSpeakB(final PromptMessage promptMsg) {
        return this.setSmartSpeakB(promptMsg.getIndex());
    }

    public DeviceProgram setSmartSpeakB(final int smartSpeakB) {
        this.smartSpeakB = smartSpeakB;
        return this;
    }

    public int getProgVcMode() {
        return progVcMode;
    }

    public DeviceProgram setProgVcMode(final int progVcMode) {
        this.progVcMode = progVcMode;
        return this;
    }

    public int getMicOn() {
        return micOn;
    }

    /**
     * True only when micOn is exactly 1. Values such as 0 or 2 both read as off.
     */
    public boolean isMicOn() {
        return micOn == 1;
    }

    public DeviceProgram setMicOn(final int micOn) {
        this.micOn = micOn;
        return this;
    }

    public int[] getVolume() {
        return volume;
    }

    /**
     * Keeps the given array as is, with no length check. A shorter array makes getVolumeAt or
     * setVolumeAt with a higher slot throw ArrayIndexOutOfBoundsException.
     */
    public DeviceProgram setVolume(final int[] volume) {
        this.volume = volume;
        return this;
    }

    public int getVolume2() {
        return getVolumeAt(2);
    }

    public DeviceProgram setVolume2(final int volume2) {
        return setVolumeAt(2, volume2);
    }

    public int getVolume3() {
        return getVolumeAt(3);
    }

    public DeviceProgram setVolume3(final int volume3) {
        return setVolumeAt(3, volume3);
    }

    public int getVolume4() {
        return volume[4];
    }

    public DeviceProgram setVolume4(final int volume4) {
        return setVolumeAt(4, volume4);
    }

    public int getMute() {
        return mute;
    }

    public DeviceProgram setMute(final int mute) {
        this.mute = mute;
        return this;
    }

    public long getCreationTimeStamp() {
        return creationTimeStamp;
    }

    public DeviceProgram setCreationTimeStamp(final long creationTimeStamp) {
        this.creationTimeStamp = creationTimeStamp;
        return this;
    }

    public int getUsageCount() {
        return usageCount;
    }

    public DeviceProgram setUsageCount(final int usageCount) {
        this.usageCount = usageCount;
        return this;
    }

    public byte[] getTvStreamId() {
        return tvStreamId;
    }

    /**
     * Builds a four-byte array with b0 to b3 in that order and stores it through the array
     * overload.
     */
    public DeviceProgram setTvStreamId(final byte b0, final byte b1, final byte b2, final byte b3) {
        this.setTvStreamId(new byte[]{b0, b1, b2, b3});
        return this;
    }

    public DeviceProgram setTvStreamId(final byte[] tvStreamId) {
        this.tvStreamId = tvStreamId;
        return this;
    }

    public int getPpStack() {
        return ppStack;
    }

    /**
     * Only 0, 1 and 2 are accepted. Any other value is ignored without an error, so setPpStack(3)
     * leaves the previous value in place and still returns this for chaining.
     */
    public DeviceProgram setPpStack(final int ppStack) {
        switch (ppStack) {
            case 0:
            case 1:
            case 2:
                this.ppStack = ppStack;
                break;
        }

        return this;
    }

    /**
     * Accepts only a non-null array of exactly three values. Anything else is ignored, keeping the
     * current array. The accepted array is stored by reference.
     */
    public DeviceProgram setFinetuning(final int[] finetuning) {
        if (finetuning != null && finetuning.length == 3) {
            this.finetuning = finetuning;
        }

        return this;
    }

    public byte[] getWupsLearning() {
        return wupsLearning;
    }

    public DeviceProgram setWupsLearning(final byte[] wupsLearning) {
        this.wupsLearning = wupsLearning;
        return this;
    }

    public int[] getFinetuning() {
        return finetuning;
    }

    /**
     * pos must lie within the current volume array, 0 to 4 by default, or the access throws
     * ArrayIndexOutOfBoundsException.
     */
    public int getVolumeAt(final int pos) {
        return this.volume[pos];
    }

    public DeviceProgram setVolumeAt(final int pos, final int value) {
        this.volume[pos] = value;
        return this;
    }

    public static boolean isValidProgramKey(final int programKey) {
        return DrawableStates.contains(PROGRAM_KEYS, programKey);
    }

    public boolean isValidProgramKey() {
        return isValidProgramKey(this.programKey);
    }

    /**
     * True only for keys 100, 101 and 102, through isSpecialValue. micOn is not consulted.
     */
    public boolean isSpecialMicOn() {
        return isSpecialValue(this.getProgramKey());
    }

    /**
     * Custom programs are those with a key of 128 or more.
     */
    public boolean isCustomProgram() {
        return isCustomProgramKey(this.programKey);
    }

    public ProgramFamily getProgramType() {
        return programType;
    }

    public DeviceProgram setProgramType(final ProgramFamily programType) {
        this.programType = programType;
        return this;
    }

    public static boolean isFocusKey(final int programKey) {
        return DrawableStates.contains(FOCUS_KEYS, programKey);
    }

    public boolean isFocusProgram() {
        return isFocusKey(this.programKey);
    }

    /**
     * && binds tighter than ||, so this is MT, or Zen with micOn equal to 1, or key 100 to 102.
     * For example, a Zen program with micOn 0 and key 19 gives false, and the same program with
     * key 101 gives true.
     */
    public boolean isMtOrZen() {
        return this.getProgramType() == ProgramFamily.MT
                || this.getProgramType() == ProgramFamily.Zen && this.isMicOn()
                || this.isSpecialMicOn();
    }

    /**
     * Same test as isMtOrZen, except that the Zen branch also requires
     * ModeChecks.isModeFour(this).
     */
    public boolean isMtOrZenPlatform() {
        return this.getProgramType() == ProgramFamily.MT
                || this.getProgramType() == ProgramFamily.Zen && this.isMicOn() && ModeChecks.isModeFour(this)
                || this.isSpecialMicOn();
    }

    /**
     * Builds a default program for a known program key, or returns null for an unknown key.
     */
    public static DeviceProgram createProgram(final int programKey) {
        // Keys 100 to 102 and every key in PROGRAM_KEYS get no prompt, while focus keys get a
        // directional prompt. Any other key, such as 22 or 128, falls through to null, so callers
        // must check the result.
        switch (programKey) {
            case 100:   // 0x00000064
            case 101:   // 0x00000065
            case 102:   // 0x00000066
            case 23:    // 0x00000017
            case 25:    // 0x00000019
            case 27:    // 0x0000001B
            case 29:    // 0x0000001D
            case 31:    // 0x0000001F
            case 19:    // 0x00000013
            case 20:    // 0x00000014
            case 21:    // 0x00000015
                return newProgram(programKey, PromptMessage.NO_MESSAGE);

            case 12:    // 0x0000000C
                return newProgram(programKey, PromptMessage.FRONT);

            case 13:    // 0x0000000D
                return newProgram(programKey, PromptMessage.BACK);

            case 14:    // 0x0000000E
                return newProgram(programKey, PromptMessage.LEFT);

            case 15:    // 0x0000000F
                return newProgram(programKey, PromptMessage.RIGHT);
        }

        return null;
    }

    /**
     * Location and key are both set to programKey, and icon is set to the prompt's index. Template
     * -1 also sets programType through setProgramTemplate. Every default program gets progVcMode 4
     * and micOn 1, so isMicOn is true.
     */
    private static DeviceProgram newProgram(final int programKey, final PromptMessage promptMsg) {
        final DeviceProgram p = new DeviceProgram();
        p.setLocation(programKey);
        p.setIcon(promptMsg.getIndex());
        p.setProgramKey(programKey);
        p.setProgramTemplate(-1);
        p.setLongkey(false);
        p.setSmartSpeakA(promptMsg);
        p.setSmartSpeakB(0);
        p.setProgVcMode(4);
        p.setMicOn(1);
        return p;
    }

    /**
     * Only custom programs (key 128 or more) resolve, and all others give UNKWNOWN. A custom
     * program based on a focus key maps to that focus, otherwise the template decides. For
     * example, key 130 with basedOnProgramKey 14 gives LEFT_FOCUS, and with basedOnProgramKey 19
     * it gives Program.getName(programTemplate).
     */
    public Program getFocus() {
        if (!isCustomProgram()) { return Program.UNKWNOWN; }

        if (isFocusKey(this.basedOnProgramKey)) {
            switch (this.basedOnProgramKey) {
                case 12:
                    return Program.FRONT_FOCUS;

                case 13:
                    return Program.REVERSE_FOCUS;

                case 14:
                    return Program.LEFT_FOCUS;

                case 15:
                    return Program.RIGHT_FOCUS;
            }

            // Reached only if FOCUS_KEYS holds a key that has no case above.
            return Program.UNKWNOWN;
        }

        return Program.getName(this.programTemplate);
    }

    public static boolean isCustomProgramKey(final int programKey) {
        return programKey >= 128;
    }

    /**
     * Inclusive range 0 to 7.
     */
    public static boolean isLowIndex(final int programKey) {
        return programKey >= 0 && programKey <= 7;
    }

    /**
     * Inclusive ranges 8 to 31 and 100 to 102, which cover every key in FOCUS_KEYS and
     * PROGRAM_KEYS. For example, 32 and 99 give false.
     */
    public static boolean isSpecialKey(final int keyId) {
        return 8 <= keyId && keyId <= 31 || 100 <= keyId && keyId <= 102;
    }

    public static boolean isSpecialValue(final int val) {
        switch (val) {
            case 100:
            case 101:
            case 102:
                return true;
            default:
                return false;
        }
    }

    /**
     * Compares every field, including programType and array contents. The getClass check means an
     * instance of a subclass is never equal to a plain DeviceProgram.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final DeviceProgram that = (DeviceProgram) o;

        if (this.location != that.location) return false;
        if (this.icon != that.icon) return false;
        if (this.programKey != that.programKey) return false;
        if (this.basedOnProgramKey != that.basedOnProgramKey) return false;
        if (this.programTemplate != that.programTemplate) return false;
        if (this.longkey != that.longkey) return false;
        if (this.smartSpeakA != that.smartSpeakA) return false;
        if (this.smartSpeakB != that.smartSpeakB) return false;
        if (this.progVcMode != that.progVcMode) return false;
        if (this.micOn != that.micOn) return false;
        if (this.mute != that.mute) return false;
        if (this.ppStack != that.ppStack) return false;
        if (this.volumeSteps != that.volumeSteps) return false;
        if (this.soundInVolumeSteps != that.soundInVolumeSteps) return false;
        if (this.creationTimeStamp != that.creationTimeStamp) return false;
        if (this.usageCount != that.usageCount) return false;
        if (this.programType != that.programType) return false;
        if (!Arrays.equals(this.volume, that.volume)) return false;
        if (!Arrays.equals(this.finetuning, that.finetuning)) return false;
        if (!Arrays.equals(this.wupsLearning, that.wupsLearning)) return false;
        return Arrays.equals(this.tvStreamId, that.tvStreamId);
    }

    /**
     * Combines the same fields as equals, with arrays hashed by content and the long folded by XOR
     * of its high and low halves, so equal programs give equal hashes.
     */
    @Override
    public int hashCode() {
        int result = this.location;
        result = 31 * result + this.icon;
        result = 31 * result + this.programKey;
        result = 31 * result + this.basedOnProgramKey;
        result = 31 * result + this.programTemplate;
        result = 31 * result + (this.programType != null ? this.programType.hashCode() : 0);
        result = 31 * result + (this.longkey ? 1 : 0);
        result = 31 * result + this.smartSpeakA;
        result = 31 * result + this.smartSpeakB;
        result = 31 * result + this.progVcMode;
        result = 31 * result + this.micOn;
        result = 31 * result + Arrays.hashCode(this.volume);
        result = 31 * result + this.mute;
        result = 31 * result + this.ppStack;
        result = 31 * result + Arrays.hashCode(this.finetuning);
        result = 31 * result + this.volumeSteps;
        result = 31 * result + this.soundInVolumeSteps;
        result = 31 * result + Arrays.hashCode(this.wupsLearning);
        result = 31 * result + (int) (this.creationTimeStamp ^ (this.creationTimeStamp >>> 32));
        result = 31 * result + this.usageCount;
        result = 31 * result + Arrays.hashCode(this.tvStreamId);
        return result;
    }

    @Override
    public String toString() {
        // The two prompt fields are shown through PromptMessage.from rather than as raw indexes.
        return "HaDeviceProgram{" +
                "mLocation=" + this.location +
                ", mIcon=" + this.icon +
                ", mProgramKey=" + this.programKey +
                ", mBasedOnProgramKey=" + this.basedOnProgramKey +
                ", mProgramTemplate=" + this.programTemplate +
                ", mProgramType=" + this.programType +
                ", mLongkey=" + this.longkey +
                ", mSmartSpeakA=" + PromptMessage.from(this.smartSpeakA) +
                ", mSmartSpeakB=" + PromptMessage.from(this.smartSpeakB) +
                ", mProgVcMode=" + this.progVcMode +
                ", mMicOn=" + this.micOn +
                ", mVolume=" + Arrays.toString(this.volume) +
                ", mMute=" + this.mute +
                ", mPpStack=" + this.ppStack +
                ", mFinetuning=" + Arrays.toString(this.finetuning) +
                ", mVolumeSteps=" + this.volumeSteps +
                ", mSoundInVolumeSteps=" + this.soundInVolumeSteps +
                ", mWupsLearning=" + Arrays.toString(this.wupsLearning) +
                ", mCreationTimeStamp=" + this.creationTimeStamp +
                ", mUsageCount=" + this.usageCount +
                ", mTvStreamId=" + Arrays.toString(this.tvStreamId) +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor exactly.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(this.location);
        dest.writeInt(this.icon);
        dest.writeInt(this.programKey);
        dest.writeInt(this.basedOnProgramKey);
        dest.writeInt(this.programTemplate);
        // null is written as -1, which the Parcel constructor maps back to null.
        dest.writeInt(this.programType == null ? -1 : this.programType.ordinal());
        dest.writeByte((byte) (this.longkey ? 1 : 0));
        dest.writeInt(this.smartSpeakA);
        dest.writeInt(this.smartSpeakB);
        dest.writeInt(this.progVcMode);
        dest.writeInt(this.micOn);
        dest.writeIntArray(this.volume);
        dest.writeInt(this.mute);
        dest.writeInt(this.ppStack);
        dest.writeIntArray(this.finetuning);
        dest.writeInt(this.volumeSteps);
        dest.writeInt(this.soundInVolumeSteps);
        dest.writeByteArray(this.wupsLearning);
        dest.writeLong(this.creationTimeStamp);
        dest.writeInt(this.usageCount);
        dest.writeByteArray(this.tvStreamId);
    }
}
