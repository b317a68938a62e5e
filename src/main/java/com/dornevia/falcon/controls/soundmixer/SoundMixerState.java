/*
 * Wraps a private SharedPreferences file holding three values, each read with a default when
 * absent: a prompt counter that defaults to 0 and two flags that default to false.
 */
package com.dornevia.falcon.controls.soundmixer;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stored state of the sound-mixer invitation: how often a qualifying program was selected,
 * whether the next prompt is blocked, and whether the sound mixer was ever opened.
 */
public class SoundMixerState {

    private static final String PREFS_NAME = "sound_mixer_state";
    private static final String KEY_PROMPT_COUNT = "prompt_count";
    private static final String KEY_PROMPT_BLOCKED = "prompt_blocked";
    private static final String KEY_SOUND_MIXER_OPENED = "sound_mixer_opened";

    private final SharedPreferences preferences;

    public SoundMixerState(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public int getPromptCount() {
        return preferences.getInt(KEY_PROMPT_COUNT, 0);
    }

    public void incrementPromptCount() {
        // Read-then-write: the new count is the stored count plus one, and apply() updates the
        // in-memory value at once while writing to disk in the background, so an immediate
        // getPromptCount() already sees it.
        preferences.edit().putInt(KEY_PROMPT_COUNT, getPromptCount() + 1).apply();
    }

    public boolean isPromptBlocked() {
        return preferences.getBoolean(KEY_PROMPT_BLOCKED, false);
    }

    /**
     * Each setter applies its own edit, so setting both flags writes twice.
     */
    public void setPromptBlocked(boolean blocked) {
        preferences.edit().putBoolean(KEY_PROMPT_BLOCKED, blocked).apply();
    }

    public boolean isSoundMixerOpened() {
        return preferences.getBoolean(KEY_SOUND_MIXER_OPENED, false);
    }

    public void setSoundMixerOpened(boolean opened) {
        preferences.edit().putBoolean(KEY_SOUND_MIXER_OPENED, opened).apply();
    }
}
