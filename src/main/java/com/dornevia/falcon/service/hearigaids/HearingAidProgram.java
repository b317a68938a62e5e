/*
 * Extends DeviceProgram with per-program display values: two levels, volume, muted, locked and
 * mode. It can travel in a Parcel. Constructors and factories fill these values either by copying
 * another HearingAidProgram or by working them out from a device's config for a given program.
 * PROGRAM_ORDER sorts programs by key, with a special case for custom programs. writeToParcel and
 * the Parcel constructor must keep the same field order.
 */
package com.dornevia.falcon.service.hearigaids;

import android.os.Parcel;
import android.os.Parcelable;

import com.dornevia.android.util.DrawableStates;
import com.dornevia.falcon.service.hearigaids.model.DeviceProgram;
import com.dornevia.falcon.service.hearigaids.model.HearingAidDevice;
import com.dornevia.falcon.service.hearigaids.config.side.ProgramFamily;
import com.dornevia.falcon.service.hearigaids.state.store.ProgramResolver;

import java.util.Comparator;

public class HearingAidProgram extends DeviceProgram implements Parcelable {

  /**
   * Sorts by ascending program key. Example: keys 3 and 7 give -1, while key 13 against any custom
   * program gives 0, whatever the custom program's key.
   */
  public static final Comparator<DeviceProgram> PROGRAM_ORDER = new Comparator<DeviceProgram>() {
    @Override
    public int compare(DeviceProgram f1, DeviceProgram f2) {
      int i1 = f1.getProgramKey();
      int i2 = f2.getProgramKey();

      // a program keyed 12..15 and a custom program count as equal
      if ((isIndexInRange(f1) && f2.isCustomProgram())
          || (isIndexInRange(f2) && f1.isCustomProgram()))
        return 0;
      else
        return i1 < i2 ? -1 : i1 > i2 ? 1 : 0;
    }

    private boolean isIndexInRange(DeviceProgram f1) {
      int programKey = f1.getProgramKey();
      // True only for keys 12, 13, 14 and 15.
      return 11 < programKey && programKey < 16;
    }
  };

  public static final Creator<HearingAidProgram> CREATOR = new Creator<HearingAidProgram>() {
    @Override
    public HearingAidProgram createFromParcel(Parcel source) {
      return new HearingAidProgram(source);
    }

    @Override
    public HearingAidProgram[] newArray(int size) {
      return new HearingAidProgram[size];
    }
  };

  private int leftLevel;
  private int rightLevel;
  private int volume;
  private boolean muted;
  private boolean locked;
  private int mode;

  @SuppressWarnings("deprecation")
  public HearingAidProgram() {
  }

  /**
   * Copies only the DeviceProgram part; the fields declared here keep their defaults.
   */
  private HearingAidProgram(DeviceProgram other) {
    super(other);
  }

  @SuppressWarnings("deprecation")
  public HearingAidProgram(HearingAidProgram other) {
    this((DeviceProgram) other);

    setVolumeSteps(other.getVolumeSteps());
    setSoundInVolumeSteps(other.getSoundInVolumeSteps());
    setVolume(other.getVolume5());
    setMuted(other.isMuted());
    setLocked(other.isLocked());
    setMode(other.getMode());
    setLeftLevel(other.getLeftLevel());
    setRightLevel(other.getRightLevel());
    if (isCustomProgram()) {
      setUsageCount(other.getUsageCount());
      setCreationTimeStamp(other.getCreationTimeStamp());
    }
  }

  @SuppressWarnings("deprecation")
  public HearingAidProgram(HearingAidDevice device, DeviceProgram other) {
    this(other);

    int vcMode;
    if (isCustomProgram()) {
      vcMode = ProgramResolver.resolveProgram(other, device);
    } else {
      vcMode = getProgVcMode();
    }

    setVolumeSteps(other.isCustomProgram()
            ? other.getVolumeSteps()
            : device.getConfig().getVolume(vcMode));

    setSoundInVolumeSteps(other.isCustomProgram()
            ? other.getSoundInVolumeSteps()
            : device.getConfig().getVolume(3));

    setVolume(device.getConfig().getNeutralVolumes()[vcMode]);
    setMuted(other.isMtOrZenPlatform());
    setLocked(isProgramHidden(other));
    // mode is filled from the source's getMute value.
    setMode(other.getMute());
    if (isCustomProgram()) {
      setUsageCount(other.getUsageCount());
      setCreationTimeStamp(other.getCreationTimeStamp());
    }
  }

  @SuppressWarnings("deprecation")
  public static HearingAidProgram createWithOther(DeviceProgram program,
                                                  HearingAidDevice device, HearingAidDevice otherDevice) {

    HearingAidProgram deviceProgram = new HearingAidProgram(device, program);
    // The locked value is replaced by one computed from the other device's current program, but
    // only when that device exists, is usable and has its first-program flag set.
    if (otherDevice != null && otherDevice.isUsable() && otherDevice.isFirstProgramFlagged()) {
      deviceProgram.setLocked(isProgramHidden(otherDevice.getCurrentProgram()));
    }

    return deviceProgram;
  }

  @SuppressWarnings("deprecation")
  public static HearingAidProgram createFor(DeviceProgram program,
                                            HearingAidDevice device) {

    return new HearingAidProgram(device, program);
  }

  public static HearingAidProgram createStandard(DeviceProgram program,
                                                 HearingAidDevice device) {

    return new HearingAidProgram(device, program);
  }

  /**
   * DeviceProgram data comes from other and display values from source. muted keeps its default
   * false, and locked is recomputed from source rather than copied.
   */
  public static HearingAidProgram copyFrom(HearingAidProgram source, DeviceProgram other) {
    HearingAidProgram program = new HearingAidProgram(other);
    program.setVolumeSteps(source.getVolumeSteps());
    program.setSoundInVolumeSteps(source.getSoundInVolumeSteps());
    program.volume = source.getVolume5();
    program.mode = source.getMode();
    program.leftLevel = source.getLeftLevel();
    program.rightLevel = source.getRightLevel();
    program.locked = isProgramHidden(source);
    return program;
  }

  public static HearingAidProgram createDefault() {
    HearingAidProgram program = new HearingAidProgram();

    // Key -100 marks this placeholder; isFocusProgram reports true for it.
    program.setProgramKey(-100);
    program.setProgramType(ProgramFamily.Standard);

    return program;
  }

  public int getVolume5() {
    return volume;
  }

  public void setVolume(int volume) {
    this.volume = volume;
  }

  public boolean isMuted() {
    return muted;
  }

  public void setMuted(boolean muted) {
    this.muted = muted;
  }

  public boolean isLocked() {
    return locked;
  }

  public void setLocked(boolean locked) {
    this.locked = locked;
  }

  public int getMode() {
    return mode;
  }

  /**
   * A mode or level of 0 means unset for the has* checks.
   */
  public boolean hasMode() {
    return mode != 0;
  }

  public void setMode(int mode) {
    this.mode = mode;
  }

  public int getLeftLevel() {
    return leftLevel;
  }

  public int getRightLevel() {
    return rightLevel;
  }

  public boolean hasLeftLevel() {
    return leftLevel != 0;
  }

  public boolean hasRightLevel() {
    return rightLevel != 0;
  }

  public void setLeftLevel(int leftLevel) {
    this.leftLevel = leftLevel;
  }

  public void setRightLevel(int rightLevel) {
    this.rightLevel = rightLevel;
  }

  @Override
  public boolean isFocusProgram() {
    return super.isFocusProgram() || this.getProgramKey() == -100;
  }

  /**
   * Returns true only when the type is not MT and isMtOrZen is false. For a Zen program in vc mode
   * 3 or 4, the mic must also be off.
   */
  private static boolean isProgramHidden(DeviceProgram program) {
    boolean accessible = program.getProgramType() != ProgramFamily.MT;

    if (program.getProgramType() == ProgramFamily.Zen) {
      int vcMode = program.getProgVcMode();
      switch (vcMode) {
        case 3:
        case 4:
          accessible = !program.isMicOn();
          break;
      }
    }

    return !program.isMtOrZen() && accessible;
  }

  public boolean isAvailable() {
    return DrawableStates.contains(PROGRAM_KEYS, this.getProgramKey());
  }

  @SuppressWarnings("SimplifiableIfStatement")
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    HearingAidProgram n = (HearingAidProgram) o;

    if (leftLevel != n.leftLevel) return false;
    if (rightLevel != n.rightLevel) return false;
    if (volume != n.volume) return false;
    if (muted != n.muted) return false;
    if (locked != n.locked) return false;
    return mode == n.mode;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + leftLevel;
    result = 31 * result + rightLevel;
    result = 31 * result + volume;
    result = 31 * result + (muted ? 1 : 0);
    result = 31 * result + (locked ? 1 : 0);
    result = 31 * result + mode;
    return result;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The order is the superclass data, then leftLevel, rightLevel, volume, muted, locked and
    // mode, with booleans written as one byte. The Parcel constructor reads them back in this
    // order.
    super.writeToParcel(dest, flags);
    dest.writeInt(this.leftLevel);
    dest.writeInt(this.rightLevel);
    dest.writeInt(this.volume);
    dest.writeByte(this.muted ? (byte) 1 : (byte) 0);
    dest.writeByte(this.locked ? (byte) 1 : (byte) 0);
    dest.writeInt(this.mode);
  }

  private HearingAidProgram(Parcel in) {
    super(in);
    this.leftLevel = in.readInt();
    this.rightLevel = in.readInt();
    this.volume = in.readInt();
    this.muted = in.readByte() != 0;
    this.locked = in.readByte() != 0;
    this.mode = in.readInt();
  }
}
