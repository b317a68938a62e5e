/*
 * Lists every screen of the app as a constant carrying fixed settings: the activity that hosts it,
 * the name reported for it, and three flags read through getters. Several screens share one
 * activity, such as CONNECTION and SPLASH on ConnectionActivity or the many FeaturesActivity
 * pages, so the constant, not the activity, tells them apart. Each constant is built once with all
 * five values, and none of them changes afterwards.
 */
package com.dornevia.falcon.feature;

import com.dornevia.falcon.connection.ConnectionActivity;
import com.dornevia.falcon.connection.initializationfailure.InitializationFailureActivity;
import com.dornevia.falcon.features.FeaturesActivity;
import com.dornevia.falcon.firmwareupdater.FirmwareUpdaterActivity;
import com.dornevia.falcon.gameover.GameOverActivity;
import com.dornevia.falcon.home.HomeActivity;
import com.dornevia.falcon.interactivepersonalization.ipparent.IpActivity;
import com.dornevia.falcon.locationprimer.LocationPrimerActivity;

/**
 * The app's screens: the activity that hosts each one, the page name sent with analytics, and how
 * it behaves on a DEX program, on back and without a connection.
 */
public enum Screen {
    /**
     * Argument order: activity, screen name, DEX flag, back-stack flag, connection flag.
     */
    CONNECTION(ConnectionActivity.class, "connection", false, false, false),
    SPLASH(ConnectionActivity.class, "splash", false, false, false),
    HOME(HomeActivity.class, "home", false, false, true),
    /**
     * One of only two constants with back-stack navigation set; the other is VIDEO_PREVIEW.
     */
    SOUND_MENU(HomeActivity.class, "sound_menu", true, true, true),
    SOUND_MIXER(FeaturesActivity.class, "sound_mixer", true, false, true),
    CONNECTION_GUIDE(FeaturesActivity.class, "connection_guide", false, false, false),
    CONNECTION_GUIDE_FROM_CONNECTION_SCREEN(FeaturesActivity.class, "connection_guide_from_connection", false, false, false),
    FIND_MY_HA(FeaturesActivity.class, "find_my_ha", false, false, false),
    FIND_MY_HA_FROM_CONNECTION_SCREEN(FeaturesActivity.class, "find_my_ha_from_connection", false, false, false),
    EQUALIZER(FeaturesActivity.class, "equalizer", true, false, true),
    VIEW_SETTINGS(FeaturesActivity.class, "view_settings", true, false, true),
    ADD_LOCATION(FeaturesActivity.class, "add_location", true, false, true),
    RIGHT_LEFT_SOUND_LEVEL(FeaturesActivity.class, "right_left_sound_level", true, false, true),
    ABOUT(FeaturesActivity.class, "about", false, false, false),
    FAQ(FeaturesActivity.class, "faq", false, false, false),
    /**
     * The reported name, sound_sense, differs from the constant's name.
     */
    INTERACTIVE_PERSONALIZATION(IpActivity.class, "sound_sense", true, false, true),
    CHANGE_NAME(FeaturesActivity.class, "change_name", true, false, true),
    TV_BOX_UPDATE(FeaturesActivity.class, "tv_box_update", false, false, false),
    VIDEO_GUIDES(FeaturesActivity.class, "video_guides", false, false, false),
    VIDEO_PREVIEW(FeaturesActivity.class, "video_preview", false, true, false),
    LOCATION_PRIMER(LocationPrimerActivity.class, "location_primer", false, false, false),
    INITIALIZATION_FAILED(InitializationFailureActivity.class, "initialization_failed", false, false, false),
    DEV_OPTIONS(FeaturesActivity.class, "dev_options", false, false, false),
    FIRMWARE_UPDATER(FirmwareUpdaterActivity.class, "firmware_updater", false, false, false),
    FIRMWARE_UPDATER_PROMPT(FirmwareUpdaterActivity.class, "firmware_updater_prompt", false, false, false),
    FIRMWARE_UPDATER_SUCCESS(FirmwareUpdaterActivity.class, "firmware_updater_success", false, false, false),
    /**
     * Hosted by GameOverActivity, whose only action opens a store page.
     */
    GOOGLE_PLAY(GameOverActivity.class, "google_play", false, false, false);

    private final Class<?> activityClass;
    private final String screenName;
    /**
     * True on eight constants, SOUND_MENU through CHANGE_NAME; HOME is not among them.
     */
    private final boolean navigateToHomeScreenWhenDex;
    private final boolean backStackNavigation;
    /**
     * True on those eight plus HOME, so every screen sent home on a DEX program also requires a
     * connection.
     */
    private final boolean connectionShouldBeEstablished;

    Screen(Class<?> activityClass, String screenName, boolean navigateToHomeScreenWhenDex,
           boolean backStackNavigation, boolean connectionShouldBeEstablished) {
        this.activityClass = activityClass;
        this.screenName = screenName;
        this.navigateToHomeScreenWhenDex = navigateToHomeScreenWhenDex;
        this.backStackNavigation = backStackNavigation;
        this.connectionShouldBeEstablished = connectionShouldBeEstablished;
    }

    public Class<?> getActivityClass() {
        return activityClass;
    }

    public String getScreenName() {
        return screenName;
    }

    public boolean isNavigateToHomeScreenWhenDex() {
        return navigateToHomeScreenWhenDex;
    }

    public boolean isBackStackNavigation() {
        return backStackNavigation;
    }

    /**
     * Named without the is prefix that the other boolean getters use.
     */
    public boolean connectionShouldBeEstablished() {
        return connectionShouldBeEstablished;
    }
}
