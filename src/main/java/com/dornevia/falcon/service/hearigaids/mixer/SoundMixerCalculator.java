/*
 * Holds one device's sound-in and mic mixer settings and converts between three views: the grid
 * cell, the signed offset from MixerPosition.offset, and a 0 to 100 scale with 50 at the neutral
 * offset. Levels come either from the device's live data or from a program's volumes. Neutrals and
 * step counts always come from the device config.
 */
package com.dornevia.falcon.service.hearigaids.mixer;

import com.dornevia.falcon.service.hearigaids.model.HearingAidDevice;
import com.dornevia.falcon.service.hearigaids.model.DeviceProgram;

public class SoundMixerCalculator {

    private int mSoundInLevel;
    private int mMicLevel;
    private int mSoundInNeutralLevel;
    private int mMicNeutralLevel;
    private int mSoundInSteps;
    private int mMicSteps;

    public SoundMixerCalculator() {
    }

    public SoundMixerCalculator(HearingAidDevice device) {
        mSoundInLevel = device.getData().getSoundInVolumeLevel();
        mMicLevel = device.getData().getMicVolumeLevel();
        mSoundInNeutralLevel = device.getConfig().getNeutralSoundInVolume();
        mMicNeutralLevel = device.getConfig().getNeutralMicVolume();
        mSoundInSteps = device.getConfig().getSoundInVolume();
        mMicSteps = device.getConfig().getMicVolume();
    }

    /**
     * Takes the sound-in level from the program's getVolume3 and the mic level from its
     * getVolume2.
     */
    public SoundMixerCalculator(HearingAidDevice device, DeviceProgram program) {
        mSoundInLevel = program.getVolume3();
        mMicLevel = program.getVolume2();
        mSoundInNeutralLevel = device.getConfig().getNeutralSoundInVolume();
        mMicNeutralLevel = device.getConfig().getNeutralMicVolume();
        mSoundInSteps = device.getConfig().getSoundInVolume();
        mMicSteps = device.getConfig().getMicVolume();
    }

    public int computeLevel() {
        return MixerPosition.offset(mSoundInLevel, mMicLevel, mSoundInNeutralLevel, mMicNeutralLevel);
    }

    /**
     * Step counts become highest indexes (steps - 1) for the search, which starts from the current
     * levels; the result is copied into a fresh MixerPosition.
     */
    public MixerPosition toPosition(int level) {
        MixerPosition pos = MixerPosition.locate(level,
                mSoundInLevel, mMicLevel,
                mSoundInSteps - 1, mMicSteps - 1,
                mSoundInNeutralLevel, mMicNeutralLevel);
        return new MixerPosition(pos.row, pos.column);
    }

    /**
     * Scales each sign of the offset separately, so the largest offset maps to 100 and the
     * smallest to 0. Example: 11 sound-in steps and both neutrals 5 give a top offset of 10 and a
     * step of 0.2, so offset 4 yields 50 + 20 = 70.
     */
    public int  toLevel() {
        int actualA = computeLevel();
        int levelVal;
        if (actualA >= 0) {
            double step = ((mSoundInSteps - 1 - mSoundInNeutralLevel + mMicNeutralLevel) / 50.0);
            int part = (int)Math.round(actualA / step);
            levelVal = 50 + part;
        } else {
            int offset = mMicSteps - 1 - mMicNeutralLevel + mSoundInNeutralLevel;
            levelVal = (int)Math.round((actualA + offset) / (offset / 50.0));
        }
        return levelVal;
    }

    /**
     * Inverse of toLevel, using the same per-side scales. Level 70 in that example gives round(20
     * * 0.2) = 4, and level 0 gives minus the mic-side span.
     */
    public int  toOffset(int level) {
        int val;
        if (level >= 50) {
            double step = ((mSoundInSteps - 1 - mSoundInNeutralLevel + mMicNeutralLevel) / 50.0);
            int part = (int)Math.round((level - 50) * step);
            val = part;
        } else {
            int offset = mMicSteps - 1 - mMicNeutralLevel + mSoundInNeutralLevel;
            val = (int)Math.round(level * (offset / 50.0)) - offset;
        }
        return val;
    }

    @Override
    public String toString() {
        return "SoundMixerCalculator" + "{" +
                "mSoundInLevel=" + mSoundInLevel +
                ", mMicLevel=" + mMicLevel +
                ", mSoundInNeutralLevel=" + mSoundInNeutralLevel +
                ", mMicNeutralLevel=" + mMicNeutralLevel +
                ", mSoundInSteps=" + mSoundInSteps +
                ", mMicSteps=" + mMicSteps +
                "}";
    }
}
