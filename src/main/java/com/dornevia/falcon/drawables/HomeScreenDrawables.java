/*
 * Supplies the home screen's icons, each by pairing a fixed theme style with a drawable through
 * DeviceUtil.getThemedDrawable. Volume bars and sound mixer icons take their drawable id from the
 * caller and fix only the style. The mute, battery and disconnected icons fix both, so several
 * getters return the same drawable under different styles.
 */
package com.dornevia.falcon.drawables;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;

import com.dornevia.dua.R;
import com.dornevia.falcon.util.DeviceUtil;

public class HomeScreenDrawables {

    /**
     * This method and the next apply the Selected or Unselected bar style to whatever bar drawable
     * the caller supplies.
     */
    public static Drawable getSelectedVolumeMeterBar(Context context, @DrawableRes int drawableResId) {
        return DeviceUtil.getThemedDrawable(context, R.style.AppTheme_HomeScreen_VolumeMeterBar_Selected, drawableResId);
    }

    public static Drawable getUnselectedVolumeMeterBar(Context context, @DrawableRes int drawableResId) {
        return DeviceUtil.getThemedDrawable(context, R.style.AppTheme_HomeScreen_VolumeMeterBar_Unselected, drawableResId);
    }

    /**
     * The four mute getters share ic_mute_icon_soft and differ only in style, so a change to that
     * drawable affects all of them.
     */
    public static Drawable getMutedIcon(Context context) {
        return DeviceUtil.getThemedDrawable(context, R.style.AppTheme_HomeScreen_VolumeMeterBar_MuteIconMuted, R.drawable.ic_mute_icon_soft);
    }

    public static Drawable getMutedViewSettingsIcon(Context context) {
        return DeviceUtil.getThemedDrawable(context, R.style.AppTheme_HomeScreen_VolumeMeterBar_MuteIconMutedViewSettings, R.drawable.ic_mute_icon_soft);
    }

    public static Drawable getUnmutedIcon(Context context) {
        return DeviceUtil.getThemedDrawable(context, R.style.AppTheme_HomeScreen_VolumeMeterBar_MuteIconUnmuted, R.drawable.ic_mute_icon_soft);
    }

    public static Drawable getRightLeftMutedIcon(Context context) {
        return DeviceUtil.getThemedDrawable(context, R.style.AppTheme_HomeScreen_RightLeftMuted, R.drawable.ic_mute_icon_soft);
    }

    public static Drawable getBatteryStatusIcon(Context context) {
        return DeviceUtil.getThemedDrawable(context, R.style.AppTheme_HomeScreen_BatteryStatusBlack_Bluetooth_White, R.drawable.ic_battery_status);
    }

    public static Drawable getHomescreenDisconnectedIcon(Context context) {
        return DeviceUtil.getThemedDrawable(context, R.style.AppTheme_HomeScreen_BatteryStatusBlack_Bluetooth_White_Homescreen, R.drawable.home_screen_circle_disconnected);
    }

    /**
     * The left, right and normal muted icons all use home_screen_circle_muted; the side is
     * expressed only through the style.
     */
    public static Drawable getLeftVolumeMutedIcon(Context context) {
        return DeviceUtil.getThemedDrawable(context, R.style.AppTheme_HomeScreen_VolumeMeterLeft_Muted, R.drawable.home_screen_circle_muted);
    }


    public static Drawable getRightVolumeMutedIcon(Context context) {
        return DeviceUtil.getThemedDrawable(context, R.style.AppTheme_HomeScreen_VolumeMeterRight_Muted, R.drawable.home_screen_circle_muted);
    }

    public static Drawable getNormalVolumeMutedIcon(Context context) {
        return DeviceUtil.getThemedDrawable(context, R.style.AppTheme_HomeScreen_VolumeMeterNormal_Muted, R.drawable.home_screen_circle_muted);
    }

    /**
     * The enabled and disabled getters apply a fixed style to a drawable the caller chooses.
     */
    public static Drawable getSoundMixerEnabledIcon(Context context, @DrawableRes int drawableResId) {
        return DeviceUtil.getThemedDrawable(context, R.style.AppTheme_SoundMixerEnabled, drawableResId);
    }

    public static Drawable getSoundMixerDisabledIcon(Context context, @DrawableRes int drawableResId) {
        return DeviceUtil.getThemedDrawable(context, R.style.AppTheme_SoundMixerDisabled, drawableResId);
    }
}
