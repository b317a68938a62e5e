/*
 * Builds a per-side snapshot of one hearing aid program for a binaural pair. create asks the
 * DeviceManager for the left and right devices. For each active device that has a program at the
 * requested index, settingsFor copies that program's mode, volumes and fine tuning, plus the
 * manager's getMaxVolume result for the program key, into a SideSettings. The results are stored
 * in a map keyed by side. A side whose device is inactive or lacks the program has no entry, and
 * getSide returns null for it.
 */
package com.dornevia.falcon.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dornevia.android.gptoolbox.IpSavedState;
import com.dornevia.falcon.service.hearigaids.DeviceManager;
import com.dornevia.falcon.service.hearigaids.config.settings.FineTuning;
import com.dornevia.falcon.service.hearigaids.config.side.Side;
import com.dornevia.falcon.service.hearigaids.model.DeviceProgram;
import com.dornevia.falcon.service.hearigaids.model.HearingAidDevice;
import com.dornevia.falcon.service.hearigaids.pairing.DeviceUtils;

import java.util.Arrays;
import java.util.HashMap;

public class BinauralProgram {

    /**
     * Mutable holder for one side's program state, in which each setter returns this so calls can
     * be chained. It can be written to and rebuilt from a Parcel, but equals, hashCode and the
     * Parcel form all leave out selected.
     */
    public static class SideSettings implements Parcelable {

        private boolean enabled;
        private boolean selected;
        private int index = 0;
        /**
         * Holds one volume per mode, and index picks one of them, so index must stay below
         * values.length or getCurrentValue and getValueAt throw ArrayIndexOutOfBoundsException. It
         * holds five zeros until setValues replaces it.
         */
        private int[] values = new int[5];
        private int level;
        private FineTuning profile;
        private IpSavedState savedState;

        public SideSettings() { }

        public boolean getEnabled() {
            return enabled;
        }

        public boolean getSelected() {
            return selected;
        }

        public SideSettings setSelected(boolean selected) {
            this.selected = selected;
            return this;
        }

        public SideSettings setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public SideSettings setIndex(int index) {
            this.index = index;
            return this;
        }

        public int getCurrentValue() {
            return values[index];
        }

        public int getValueAt(int index) {
            return values[index];
        }

        /**
         * Stores a copy, so later changes to the caller's array do not reach this object; a null
         * array throws NullPointerException.
         */
        public SideSettings setValues(int[] values) {
            this.values = Arrays.copyOf(values, values.length);
            return this;
        }

        public int getLevel() {
            return level;
        }

        public SideSettings setLevel(int level) {
            this.level = level;
            return this;
        }

        public FineTuning getProfile() {
            return profile;
        }

        public SideSettings setProfile(int[] profile) {
            this.profile = new FineTuning(profile);
            return this;
        }

        public IpSavedState getSavedState() {
            return savedState;
        }

        public SideSettings setSavedState(IpSavedState savedState) {
            this.savedState = savedState;
            return this;
        }

        /**
         * Compares enabled, index, level and values by content, and profile and savedState through
         * their own equals, with two nulls counting as equal; selected is not compared.
         */
        @Override
        public boolean equals(Object ob) {
            if (this == ob) return true;
            if (ob == null || getClass() != ob.getClass()) return false;
            final SideSettings other = (SideSettings) ob;
            if (this.enabled != other.enabled) return false;
            if (this.index != other.index) return false;
            if (this.level != other.level) return false;
            if (!Arrays.equals(this.values, other.values)) return false;
            if (this.profile != null ? !this.profile.equals(other.profile) : other.profile != null) return false;
            return this.savedState != null ? this.savedState.equals(other.savedState) : other.savedState == null;
        }

        /**
         * Uses the same fields as equals, so equal instances produce equal hashes.
         */
        @Override
        public int hashCode() {
            int result = (this.enabled ? 1 : 0);
            result = 31 * result + index;
            result = 31 * result + Arrays.hashCode(values);
            result = 31 * result + level;
            result = 31 * result + (profile != null ? profile.hashCode() : 0);
            result = 31 * result + (savedState != null ? savedState.hashCode() : 0);
            return result;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The write order here must match the read order in the Parcel constructor below, so a new
         * field has to go in the same position in both.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
            dest.writeInt(this.index);
            dest.writeIntArray(this.values);
            dest.writeInt(this.level);
            dest.writeParcelable(this.profile, flags);
            dest.writeParcelable(this.savedState, flags);
        }

        /**
         * Reads fields back in the order writeToParcel wrote them; selected is not in the Parcel,
         * so a rebuilt instance starts with selected false.
         */
        protected SideSettings(Parcel in) {
            this.enabled = in.readByte() != 0;
            this.index = in.readInt();
            this.values = in.createIntArray();
            this.level = in.readInt();
            this.profile = in.readParcelable(FineTuning.class.getClassLoader());
            this.savedState = in.readParcelable(IpSavedState.class.getClassLoader());
        }

        public static final Creator<SideSettings> CREATOR = new Creator<SideSettings>() {

            @Override
            public SideSettings createFromParcel(Parcel source) {
                return new SideSettings(source);
            }

            @Override
            public SideSettings[] newArray(int size) {
                return new SideSettings[size];
            }
        };

    }

    private int programIndex;

    /**
     * Example: if left is active with a program at 3 and right is inactive, create(manager, 3)
     * holds settings for LEFT and getSide(RIGHT) returns null. The saved state passed to
     * settingsFor is always null here.
     */
    public static BinauralProgram create(@NonNull DeviceManager manager, int index) {
        HearingAidDevice left = manager.getDevice(Side.LEFT);
        HearingAidDevice right = manager.getDevice(Side.RIGHT);

        BinauralProgram self = new BinauralProgram(index);

        if (DeviceUtils.isActive(left)) {
            DeviceProgram leftProgram = left.getProgram(index);
            if (leftProgram != null) {
                SideSettings settings = settingsFor(manager, left, leftProgram, null);
                self.setSide(Side.LEFT, settings);
            }
        }
        if (DeviceUtils.isActive(right)) {
            DeviceProgram rightProgram = right.getProgram(index);
            if (rightProgram != null) {
                SideSettings settings = settingsFor(manager, right, rightProgram, null);
                self.setSide(Side.RIGHT, settings);
            }
        }

        return self;
    }

    /**
     * Enabled is true when the program's mute value is nonzero, index comes from its VC mode, and
     * level comes from the manager's maximum volume for the program key. state is used only for
     * custom programs, so otherwise savedState stays null.
     */
    private static SideSettings settingsFor(@NonNull DeviceManager manager,
                                            @NonNull HearingAidDevice device,
                                            @NonNull DeviceProgram program,
                                            @Nullable IpSavedState state
    ) {

        SideSettings settings = new SideSettings();
        settings.setEnabled(program.getMute() != 0);
        settings.setSelected(device.isFeatureEnabled(2));
        settings.setIndex(program.getProgVcMode());

        settings.setLevel(manager.getMaxVolume(program.getProgramKey()));

        // Only custom programs take their volumes, fine tuning and the given saved state from the
        // program itself.
        if (program.isCustomProgram()) {
            settings.setValues(program.getVolume());
            settings.setProfile(program.getFinetuning());
            settings.setSavedState(state);
        } else {
            // non-custom programs use the device defaults and a flat profile
            settings.setValues(device.getConfig().getNeutralVolumes());
            settings.setProfile(new int[]{0, 0, 0});
        }

        return settings;
    }

    /**
     * Keyed by Side.name() rather than the Side itself; setting the same side again replaces its
     * entry.
     */
    private HashMap<String,SideSettings> sides = new HashMap<>();

    public BinauralProgram(int index) {
        this.programIndex = index;
    }

    public SideSettings getSide(Side side) {
        return sides.get(side.name());
    }

    public void setSide(Side side, SideSettings settings) {
        sides.put(side.name(), settings);
    }
}
