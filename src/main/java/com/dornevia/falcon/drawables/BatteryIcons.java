/*
 * Maps a BatteryStatus to a style resource and passes that style, with a drawable resource, to
 * DeviceUtil.getThemedDrawable. The result is either set on an ImageView or returned to the
 * caller. setBatteryIcon and getBatteryDrawable pick a static look. setBatteryIconBlinking and
 * setBluetoothBlinking also start a repeating alpha pulse on the view. No state is kept between
 * calls, so each result depends only on the arguments and on the debug-build check that suppresses
 * the pulse.
 */
package com.dornevia.falcon.drawables;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.dornevia.dua.R;
import com.dornevia.falcon.service.hearigaids.config.side.BatteryStatus;
import com.dornevia.falcon.service.hearigaids.pairing.DeviceUtils;
import com.dornevia.falcon.util.DeviceUtil;

public class BatteryIcons {

    /**
     * Set battery icon on given image view related to given battery status.
     * @param level the battery status
     * @param icon the image view to be updated
     */
    public static void setBatteryIcon(Context context, BatteryStatus level, ImageView icon) {
        int style;
        // Any status other than FULL, LOW, CRITICAL or UNKNOWN falls to the default plain style,
        // and a null level throws NullPointerException at the switch, as any enum switch does.
        switch (level) {
            case FULL:
                style = R.style.AppTheme_HomeScreen_BatteryStatus_Full;
                break;
            case LOW:
                style = R.style.AppTheme_HomeScreen_BatteryStatus_Low;
                break;
            case CRITICAL:
                style = R.style.AppTheme_HomeScreen_BatteryStatus_Critical;
                break;
            case UNKNOWN:
                style = R.style.AppTheme_HomeScreen_BatteryStatusBlack_Bluetooth_Blinking;
                break;
            default:
                style = R.style.AppTheme_HomeScreen_BatteryStatus;
                break;
        }
        icon.setImageDrawable(DeviceUtil.getThemedDrawable(context, style, R.drawable.ic_battery_status));
    }

    /**
     * Set battery icon on given image view related to given battery status; blinks unless the status is full.
     * @param level the battery status
     * @param icon the image view to be updated
     */
    public static void setBatteryIconBlinking(Context context, BatteryStatus level, ImageView icon) {
        int style;
        // The drawable is always ic_battery_status here, so only the style differs per status.
        @DrawableRes int drawableResource = R.drawable.ic_battery_status;
        switch (level) {
            case FULL:
                style = R.style.AppTheme_HomeScreen_BatteryStatus_Full;
                break;
            case LOW:
                // Unlike setBatteryIcon, LOW and CRITICAL use the blinking style variants here,
                // while FULL keeps the same style it has there.
                style = R.style.AppTheme_HomeScreen_BatteryStatus_Low_Blinking;
                break;
            case CRITICAL:
                style = R.style.AppTheme_HomeScreen_BatteryStatus_Critical_Blinking;
                break;
            case UNKNOWN:
                style = R.style.AppTheme_HomeScreen_BatteryStatusBlack_Bluetooth_Blinking;
                break;
            default:
                style = R.style.AppTheme_HomeScreen_BatteryStatus;
                break;
        }
        icon.setImageDrawable(DeviceUtil.getThemedDrawable(context, style, drawableResource));
        // FULL is the only status without a pulse. For it the method only swaps the drawable and
        // leaves any animation already on the view untouched.
        if (level != BatteryStatus.FULL) {
            // Pulses between 30% and full opacity. Each half lasts 500 ms, and REVERSE with
            // INFINITE repeats plays it back and forth, so one dim-bright cycle takes 1 second and
            // runs until the view's animation is cleared or replaced.
            AlphaAnimation blinkAnimation = new AlphaAnimation(0.3f, 1.0f);
            blinkAnimation.setInterpolator(new DecelerateInterpolator());
            blinkAnimation.setRepeatMode(Animation.REVERSE);
            blinkAnimation.setRepeatCount(Animation.INFINITE);
            blinkAnimation.setDuration(500);
            // In debug builds the drawable is still set but the pulse never starts, so icons stay
            // static there.
            if (!DeviceUtils.isDebugBuild()) {
                AnimationSet animation = new AnimationSet(false);
                animation.addAnimation(blinkAnimation);
                icon.startAnimation(animation);
            }
        }
    }

    /**
     * Get battery drawable related to given battery status.
     * @param level the battery status
     * @param icon drawable resource id of the icon
     */
    public static Drawable getBatteryDrawable(Context context, BatteryStatus level, @DrawableRes int icon) {
        int style;
        // Uses the Black style family with a drawable chosen by the caller, and maps UNKNOWN to a
        // disconnected style instead of a blinking one.
        switch (level) {
            case FULL:
                style = R.style.AppTheme_HomeScreen_BatteryStatusBlack_Full;
                break;
            case LOW:
                style = R.style.AppTheme_HomeScreen_BatteryStatusBlack_Low;
                break;
            case CRITICAL:
                style = R.style.AppTheme_HomeScreen_BatteryStatusBlack_Critical;
                break;
            case UNKNOWN:
                style = R.style.AppTheme_HomeScreen_BatteryStatusDisconnected;
                break;
            default:
                style = R.style.AppTheme_HomeScreen_BatteryStatusBlack;
                break;
        }
        return DeviceUtil.getThemedDrawable(context, style, icon);
    }

    public static Drawable getBluetoothDrawable(Context context) {
        return DeviceUtil.getThemedDrawable(context, R.style.AppTheme_HomeScreen_BatteryStatusBlack_Bluetooth, R.drawable.ic_bluetooth);
    }

    public static Drawable getBluetoothDisconnectedDrawable(Context context) {
        return DeviceUtil.getThemedDrawable(context, R.style.AppTheme_HomeScreen_BatteryStatusBlack_Bluetooth_Disconnected, R.drawable.ic_bluetooth);
    }

    /**
     * Set a blinking bluetooth icon on given image view related to given style.
     * @param icon the image view to be updated
     */
    public static void setBluetoothBlinking(Context context, ImageView icon) {
        // Uses the same reversing 30%-to-full 500 ms pulse as setBatteryIconBlinking, but with no
        // status to check it always starts, except in debug builds.
        icon.setImageDrawable(DeviceUtil.getThemedDrawable(context, R.style.AppTheme_HomeScreen_BatteryStatusBlack_Bluetooth_Blinking, R.drawable.ic_battery_status));
        AlphaAnimation blinkAnimation = new AlphaAnimation(0.3f, 1.0f);
        blinkAnimation.setInterpolator(new DecelerateInterpolator());
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        blinkAnimation.setRepeatCount(Animation.INFINITE);
        blinkAnimation.setDuration(500);
        if (!DeviceUtils.isDebugBuild()) {
            AnimationSet animation = new AnimationSet(false);
            animation.addAnimation(blinkAnimation);
            icon.startAnimation(animation);
        }
    }

    /**
     * Set icon on given image view related to given style.
     */
    public static void setBluetoothIcon(Context context, ImageView icon) {
        // Uses the same style and drawable as setBluetoothBlinking but starts no animation, giving
        // the still form of that icon.
        icon.setImageDrawable(DeviceUtil.getThemedDrawable(context, R.style.AppTheme_HomeScreen_BatteryStatusBlack_Bluetooth_Blinking, R.drawable.ic_battery_status));
    }
}
