package com.dornevia.falcon.interactivepersonalization.ipparent;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SoundSense Learn flags and times kept across sessions: intro and help onboarding done, the
 * invitation sheet's "don't show" and last time, and when SoundSense Learn was last opened.
 */
public class IpStorage {
    private static final String PREFS = "ip_storage";
    private static final String KEY_INTRO_SHOWN = "intro_shown";
    private static final String KEY_ONBOARDING_FINISHED = "help_onboarding_finished";
    private static final String KEY_DONT_SHOW = "invitation_dont_show";
    private static final String KEY_LAST_INVITATION = "last_invitation_time";
    private static final String KEY_LAST_IP = "last_ip_time";

    private final SharedPreferences preferences;

    public IpStorage(Context context) {
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isIntroShown() {
        return preferences.getBoolean(KEY_INTRO_SHOWN, false);
    }

    public void setIntroShown(boolean shown) {
        preferences.edit().putBoolean(KEY_INTRO_SHOWN, shown).apply();
    }

    public boolean isOnBoardingFinished() {
        return preferences.getBoolean(KEY_ONBOARDING_FINISHED, false);
    }

    public void setOnBoardingFinished(boolean finished) {
        preferences.edit().putBoolean(KEY_ONBOARDING_FINISHED, finished).apply();
    }

    public boolean isDontShowSet() {
        return preferences.getBoolean(KEY_DONT_SHOW, false);
    }

    public void setDontShow(boolean dontShow) {
        preferences.edit().putBoolean(KEY_DONT_SHOW, dontShow).apply();
    }

    public long getLastInvitationTime() {
        return preferences.getLong(KEY_LAST_INVITATION, 0);
    }

    public void setLastInvitationTime(long time) {
        preferences.edit().putLong(KEY_LAST_INVITATION, time).apply();
    }

    /**
     * When SoundSense Learn was last opened (set by the sound menu as it starts a session).
     */
    public long getLastIpTime() {
        return preferences.getLong(KEY_LAST_IP, 0);
    }

    public void setLastOpenedTime(long time) {
        preferences.edit().putLong(KEY_LAST_IP, time).apply();
    }
}
