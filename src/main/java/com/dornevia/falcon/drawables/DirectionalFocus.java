/*
 * Builds themed icons for hearing-aid program buttons. A non-focus program gets its static icon
 * themed with a selected or unselected button style. A focus program gets the shared
 * ic_program_directional_focus drawable under a theme chosen from the connection state, the
 * program's prompt direction and whether the program is custom. getFocusDrawable and
 * getSecondaryFocusDrawable route to these two paths, and the selected and unselected directional
 * methods mirror each other's decision tables. createThemeWrapper alone swaps in the favourite
 * style for custom programs, and enlarge and resetScale animate a view's scale around a 1.2
 * factor.
 */
package com.dornevia.falcon.drawables;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.dornevia.android.analytics.base.BaseAnalyticsEvent;
import com.dornevia.dua.R;
import com.dornevia.falcon.DorneviaApp;
import com.dornevia.falcon.program.ProgramInfo;
import com.dornevia.falcon.service.hearigaids.model.DeviceProgram;
import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState2;
import com.dornevia.falcon.service.hearigaids.messages.PromptMessage;
import com.dornevia.falcon.util.AndroidExtensionsKt2;
import com.dornevia.falcon.util.DeviceUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Has no fields; every helper reads its arguments and the app singleton afresh on each call.
 */
public class DirectionalFocus {

    /**
     * Selected-state icon. The program must be non-null, since isFocusProgram is called on it
     * before anything else.
     */
    public static Drawable getFocusDrawable(@NonNull Context context, DeviceProgram program, ConnectionState2 connectionState) {
        if (!program.isFocusProgram()) {
            //selected program - also favorite custom program - is a static icon
            int drawableResId = resolveIconId(context, program);
            // getSelectedStyle reads the hearing-aid device service's connection on each call, so
            // the style reflects the state at the moment the icon is built.
            int style = getSelectedStyle(program);
            return DeviceUtil.getThemedDrawable(context, style, drawableResId);
        } else {
            return DirectionalFocus.getSelectedDirectionalFocusDrawable(context, program, connectionState);
        }
    }

    /**
     * Unselected counterpart of getFocusDrawable: the static icon takes getUnselectedStyle, and a
     * focus program goes to getDirectionalFocusDrawable rather than the Selected variant.
     */
    public static Drawable getSecondaryFocusDrawable(@NonNull Context context, DeviceProgram program, ConnectionState2 connectionState) {
        if (!program.isFocusProgram()) {
            int drawableResId = resolveIconId(context, program);
            int style = getUnselectedStyle(program);
            return DeviceUtil.getThemedDrawable(context, style, drawableResId);
        } else {
            return DirectionalFocus.getDirectionalFocusDrawable(context, program, connectionState);
        }
    }

    /**
     * Returns ProgramInfo's icon id unless the program is custom. For a custom program, the
     * program's name is looked up as a drawable resource name, and that id wins when it is
     * non-null and non-zero.
     */
    private static int resolveIconId(Context context, DeviceProgram program) {
        ProgramInfo programInfo = ProgramInfo.fromData(program);
        int drawableResId = programInfo.getIconResId();
        if (program.isCustomProgram()) {
            Integer realId = AndroidExtensionsKt2.getDrawableResId(context, programInfo.getName());
            // Both null and 0 count as not found; 0 is never a valid Android resource id.
            if (realId != null && realId != 0) {
                return realId;
            } else {
                // On a failed lookup, the program key, its learning array and the fallback id go
                // out as a debug analytics event through the crash reporter, and execution falls
                // through to return the ProgramInfo id. The event fires on every call that misses,
                // so redrawing the same program reports it again.
                Map<String, String> bodyMap = new HashMap<>();
                bodyMap.put("programKey", String.valueOf(program.getProgramKey()));
                // Arrays.toString yields the text null for a null array instead of throwing.
                bodyMap.put("wups", Arrays.toString(program.getWupsLearning()));
                bodyMap.put("unresolved_id", String.valueOf(drawableResId));
                BaseAnalyticsEvent event = new BaseAnalyticsEvent("debug_missing_icon_resource", bodyMap, null);
                DorneviaApp.getInstance().getCrashReporter().track(event);
            }
        }
        // Non-custom programs reach this line directly, with no name lookup and no event.
        return drawableResId;
    }

    /**
     * Applies the fixed selected button style to a drawable id the caller has already chosen, with
     * no program-specific choice; the unselected twin below does the same with UnselectedButtons.
     */
    public static Drawable getSelectedFocusDrawable(@NonNull Context context, @DrawableRes int drawableResId) {
        return DeviceUtil.getThemedDrawable(context, R.style.SelectedButtons, drawableResId);
    }

    public static Drawable getUnselectedFocusDrawable(@NonNull Context context, @DrawableRes int drawableResId) {
        return DeviceUtil.getThemedDrawable(context, R.style.UnselectedButtons, drawableResId);
    }

    /**
     * Precedence is custom program first, then special mic on while the device service reports
     * connected, else plain SelectedButtons. For example, a custom program with the mic on while
     * connected still gets SelectedButtonsFavourite.
     */
    @StyleRes
    private static int getSelectedStyle(DeviceProgram program) {
        // Evaluated before the ternary, so the service is queried even when the program is custom.
        boolean streaming = DorneviaApp.getInstance().getHearingAidService().getHaDeviceService().isConnected();
        return program.isCustomProgram() ? R.style.SelectedButtonsFavourite :
                program.isSpecialMicOn() && streaming ?
                        R.style.SelectedButtonsStreaming :
                        R.style.SelectedButtons;
    }

    /**
     * Same precedence as getSelectedStyle, using the Unselected styles.
     */
    @StyleRes
    private static int getUnselectedStyle(DeviceProgram program) {
        boolean streaming = DorneviaApp.getInstance().getHearingAidService().getHaDeviceService().isConnected();
        return program.isCustomProgram() ? R.style.UnselectedButtonsFavourite :
                program.isSpecialMicOn() && streaming ?
                        R.style.UnselectedButtonsStreaming :
                        R.style.UnselectedButtons;
    }


    /**
     * Animates from whatever scale the view has now to 1.2 over 200 ms; calling it on an already
     * enlarged view leaves it at 1.2.
     */
    public static void enlarge(View v) {
        animateScale(v, 1.2f, 1.2f);
    }

    public static void resetScale(View v) {
        // Snapping to 1.2 first makes the shrink always start from the enlarged size, even if the
        // view was never enlarged or an enlarge animation is still running, so the visible motion
        // is always 1.2 to 1.0.
        v.setScaleX(1.2f);
        v.setScaleY(1.2f);
        animateScale(v, 1.0f, 1.0f);
    }

    private static void animateScale(View v, float scaleX, float scaleY) {
        // Both axes animate in one animator so they stay in step; the property names resolve by
        // reflection to View.setScaleX and setScaleY.
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(v,
                PropertyValuesHolder.ofFloat("scaleX", scaleX),
                PropertyValuesHolder.ofFloat("scaleY", scaleY));
        animator.setDuration(200);
        animator.start();
    }

    /**
     * Unselected focus-program icon. A switch on the connection state picks a base theme. Then,
     * for a focus program, a switch on the prompt direction may replace it. connectionState must
     * be non-null, because switching on a null enum throws NullPointerException. The drawable
     * never changes; only the theme it is loaded under does.
     */
    public static Drawable getDirectionalFocusDrawable(@NonNull Context context, DeviceProgram program, ConnectionState2 connectionState) {

        // Kept for connection states without a case below; in this first switch it is the only
        // choice that gives a custom program the Personal variant.
        ContextThemeWrapper contextThemeWrapper = createThemeWrapper(context, program, R.style.AppTheme_ProgramList_Item_DirectionalFocus,
                R.style.AppTheme_ProgramList_Item_DirectionalFocus_Personal);

        switch (connectionState) {
            case TwoOfTwo: {
                // Passing the same style twice means a custom program gets no Personal variant
                // when both sides are connected.
                contextThemeWrapper = createThemeWrapper(context, program,
                        R.style.AppTheme_ProgramList_Item_DirectionalFocus,
                        R.style.AppTheme_ProgramList_Item_DirectionalFocus);
                break;
            }
            case LeftOfOne:
            case LeftOfTwo:
            { //use *_RightDisconnected theme
                // Left-only states, where the right side is missing, use the RightDisconnected
                // theme; the right-only states below mirror this.
                contextThemeWrapper = createThemeWrapper(context, program,
                        R.style.AppTheme_ProgramList_Item_DirectionalFocus_RightDisconnected,
                        R.style.AppTheme_ProgramList_Item_DirectionalFocus_RightDisconnected);
                break;
            }
            case RightOfTwo:
            case RightOfOne: { //use *_LeftDisconnected theme
                contextThemeWrapper = createThemeWrapper(context, program,
                        R.style.AppTheme_ProgramList_Item_DirectionalFocus_LeftDisconnected,
                        R.style.AppTheme_ProgramList_Item_DirectionalFocus_LeftDisconnected);
                break;
            }
            default: {
                //do nothing
                break;
            }
        }

        // A null program skips the direction step and keeps the theme from the connection-state
        // switch. The entry points above already dereference program, so a null only arrives
        // through a direct call.
        if (program != null && program.isFocusProgram()) {
            // The direction comes from the program's getSmartSpeakA value mapped through
            // PromptMessage.from.
            PromptMessage promptMessage = PromptMessage.from(program.getSmartSpeakA());

            switch (promptMessage) {
                // Java matches default only for values without their own case, wherever it is
                // written. This default repeats the connection-state choices made above, so any
                // direction other than FRONT, BACK, LEFT and RIGHT ends with the same theme as
                // before.
                default: {
                    switch (connectionState) {
                        case TwoOfTwo: {
                            contextThemeWrapper = createThemeWrapper(context, program,
                                    R.style.AppTheme_ProgramList_Item_DirectionalFocus,
                                    R.style.AppTheme_ProgramList_Item_DirectionalFocus);
                            break;
                        }
                        case LeftOfOne:
                        case LeftOfTwo:{ //use *_RightDisconnected theme
                            contextThemeWrapper = createThemeWrapper(context, program,
                                    R.style.AppTheme_ProgramList_Item_DirectionalFocus_RightDisconnected,
                                    R.style.AppTheme_ProgramList_Item_DirectionalFocus_RightDisconnected);
                            break;
                        }
                        case RightOfOne:
                        case RightOfTwo: { //use *_LeftDisconnected theme
                            contextThemeWrapper = createThemeWrapper(context, program,
                                    R.style.AppTheme_ProgramList_Item_DirectionalFocus_LeftDisconnected,
                                    R.style.AppTheme_ProgramList_Item_DirectionalFocus_LeftDisconnected);
                            break;
                        }
                        default: {
                            //do nothing
                            break;
                        }
                    }
                    break;
                }
                // Front and back vary only by which side is missing, and both offer Personal
                // variants. For example, a custom program with FRONT and LeftOfTwo gets
                // OnFront_RightDisconnected_Personal, while a non-custom one gets
                // OnFront_RightDisconnected.
                case FRONT: {
                    switch (connectionState) {
                        case TwoOfTwo: {
                            //OnFront style
                            contextThemeWrapper = createThemeWrapper(context, program,
                                    R.style.AppTheme_ProgramList_Item_DirectionalFocus_OnFront,
                                    R.style.AppTheme_ProgramList_Item_DirectionalFocus_OnFront_Personal);
                            break;
                        }
                        case LeftOfOne:
                        case LeftOfTwo:{ //use *_RightDisconnected theme
                            contextThemeWrapper = createThemeWrapper(context, program,
                                    R.style.AppTheme_ProgramList_Item_DirectionalFocus_OnFront_RightDisconnected,
                                    R.style.AppTheme_ProgramList_Item_DirectionalFocus_OnFront_RightDisconnected_Personal);
                            break;
                        }
                        case RightOfOne:
                        case RightOfTwo: { //use *_LeftDisconnected theme
                            contextThemeWrapper = createThemeWrapper(context, program,
                                    R.style.AppTheme_ProgramList_Item_DirectionalFocus_OnFront_LeftDisconnected,
                                    R.style.AppTheme_ProgramList_Item_DirectionalFocus_OnFront_LeftDisconnected_Personal);
                            break;
                        }
                        // An unlisted state here leaves the theme from the first switch, which may
                        // be the Personal fallback, not an OnFront style.
                        default: {
                            //do nothing
                            break;
                        }
                    }
                    break;
                }
                case BACK: {
                    switch (connectionState) {
                        case TwoOfTwo: {
                            //OnBack style
                            contextThemeWrapper = createThemeWrapper(context, program,
                                    R.style.AppTheme_ProgramList_Item_DirectionalFocus_OnBack,
                                    R.style.AppTheme_ProgramList_Item_DirectionalFocus_OnBack_Personal);
                            break;
                        }
                        case LeftOfOne:
                        case LeftOfTwo:{ //use *_RightDisconnected theme
                            contextThemeWrapper = createThemeWrapper(context, program,
                                    R.style.AppTheme_ProgramList_Item_DirectionalFocus_OnBack_RightDisconnected,
                                    R.style.AppTheme_ProgramList_Item_DirectionalFocus_OnBack_RightDisconnected_Personal);
                            break;
                        }
                        case RightOfOne:
                        case RightOfTwo: { //use *_LeftDisconnected theme
                            contextThemeWrapper = createThemeWrapper(context, program,
                                    R.style.AppTheme_ProgramList_Item_DirectionalFocus_OnBack_LeftDisconnected,
                                    R.style.AppTheme_ProgramList_Item_DirectionalFocus_OnBack_LeftDisconnected_Personal);
                            break;
                        }
                        default: {
                            //do nothing
                            break;
                        }
                    }
                    break;
                }
                // A left focus marks only a missing right side. With the left side missing (the
                // RightOf states), plain OnLeft is used, the same as with both sides connected.
                case LEFT: {
                    switch (connectionState) {
                        case TwoOfTwo:{
                            //OnLeft style
                            contextThemeWrapper = createThemeWrapper(context, program,
                                    R.style.AppTheme_ProgramList_Item_DirectionalFocus_OnLeft,
                                    R.style.AppTheme_ProgramList_Item_DirectionalFocus_OnLeft_Personal);
                            break;
                        }
                        case LeftOfOne:
                        case LeftOfTwo:{
                            //OnLeft + RightDisconnected style
                            contextThemeWrapper = createThemeWrapper(context, program,
                                    R.style.AppTheme_ProgramList_Item_DirectionalFocus_OnLeft_RightDisconnected,
                                    R.style.AppTheme_ProgramList_Item_DirectionalFocus_OnLeft_RightDisconnected_Personal);
                            break;
                        }
                        case RightOfOne:
                        case RightOfTwo: {
                            //OnLeft style
                            contextThemeWrapper = createThemeWrapper(context, program,
                                    R.style.AppTheme_ProgramList_Item_DirectionalFocus_OnLeft,
                                    R.style.AppTheme_ProgramList_Item_DirectionalFocus_OnLeft_Personal);
                            break;
                        }
                        default: {
                            //do nothing
                            break;
                        }
                    }
                    break;
                }
                // Mirror of LEFT: only the RightOf states, where the left side is missing, take
                // the LeftDisconnected variant.
                case RIGHT: {
                    switch (connectionState) {
                        case TwoOfTwo:{
                            //OnRight style
                            contextThemeWrapper = createThemeWrapper(context, program,
                                    R.style.AppTheme_ProgramList_Item_DirectionalFocus_OnRight,
                                    R.style.AppTheme_ProgramList_Item_DirectionalFocus_OnRight_Personal);
                            break;
                        }
                        case LeftOfOne:
                        case LeftOfTwo:{
                            //OnRight style
                            contextThemeWrapper = createThemeWrapper(context, program,
                                    R.style.AppTheme_ProgramList_Item_DirectionalFocus_OnRight,
                                    R.style.AppTheme_ProgramList_Item_DirectionalFocus_OnRight_Personal);
                            break;
                        }
                        case RightOfOne:
                        case RightOfTwo: {
                            //OnRight + LeftDisconnected style
                            contextThemeWrapper = createThemeWrapper(context, program,
                                    R.style.AppTheme_ProgramList_Item_DirectionalFocus_OnRight_LeftDisconnected,
                                    R.style.AppTheme_ProgramList_Item_DirectionalFocus_OnRight_LeftDisconnected_Personal);
                            break;
                        }
                        default: {
                            //do nothing
                            break;
                        }
                    }
                    break;
                }
            }
        }
        // Resources.getDrawable with a theme resolves the drawable's theme attributes against the
        // chosen style, which lets one resource show every variant.
        return context.getResources().getDrawable(R.drawable.ic_program_directional_focus, contextThemeWrapper.getTheme());
    }

    /**
     * Selected twin of getDirectionalFocusDrawable. It picks a pair of style ids instead of
     * building wrappers, and a single createThemeWrapper call at the end chooses between them.
     */
    public static Drawable getSelectedDirectionalFocusDrawable(@NonNull Context context, DeviceProgram program, ConnectionState2 connectionState) {
        // Declared without values; Java's definite-assignment rule is why every branch of the
        // first switch, default included, sets both.
        int style;
        int styleFavourite;
        switch (connectionState) {
            case TwoOfTwo: {
                style = R.style.AppTheme_ProgramList_Item_DirectionalFocus_Selected;
                styleFavourite = R.style.AppTheme_ProgramList_Item_DirectionalFocus_Selected;
                break;
            }
            case LeftOfOne:
            case LeftOfTwo:
            { //use *_RightDisconnected theme
                style = R.style.AppTheme_ProgramList_Item_DirectionalFocus_Selected_RightDisconnected;
                styleFavourite = R.style.AppTheme_ProgramList_Item_DirectionalFocus_Selected_RightDisconnected;
                break;
            }
            case RightOfTwo:
            case RightOfOne: { //use *_LeftDisconnected theme
                style = R.style.AppTheme_ProgramList_Item_DirectionalFocus_Selected_LeftDisconnected;
                styleFavourite = R.style.AppTheme_ProgramList_Item_DirectionalFocus_Selected_LeftDisconnected;
                break;
            }
            // Unlike the listed states, this fallback gives a custom program Selected_Personal.
            default: {
                style = R.style.AppTheme_ProgramList_Item_DirectionalFocus_Selected;
                styleFavourite = R.style.AppTheme_ProgramList_Item_DirectionalFocus_Selected_Personal;
                break;
            }
        }

        // Same direction table as the unselected method, with Selected styles. States left
        // unlisted in an inner switch keep the pair from the first switch.
        if (program != null && program.isFocusProgram()) {
            PromptMessage promptMessage = PromptMessage.from(program.getSmartSpeakA());

            switch (promptMessage) {
                default: {
                    switch (connectionState) {
                        case TwoOfTwo: {
                            style = R.style.AppTheme_ProgramList_Item_DirectionalFocus_Selected;
                            styleFavourite = R.style.AppTheme_ProgramList_Item_DirectionalFocus_Selected;
                            break;
                        }
                        case LeftOfOne:
                        case LeftOfTwo: { //use *_RightDisconnected theme
                            style = R.style.AppTheme_ProgramList_Item_DirectionalFocus_Selected_RightDisconnected;
                            styleFavourite = R.style.AppTheme_ProgramList_Item_DirectionalFocus_Selected_RightDisconnected;
                            break;
                        }
                        case RightOfTwo:
                        case RightOfOne: { //use *_LeftDisconnected theme
                            style = R.style.AppTheme_ProgramList_Item_DirectionalFocus_Selected_LeftDisconnected;
                            styleFavourite = R.style.AppTheme_ProgramList_Item_DirectionalFocus_Selected_LeftDisconnected;
                            break;
                        }
                        default: {
                            //do nothing
                            break;
                        }
                    }
                    break;
                }
                case FRONT: {
                    switch (connectionState) {
                        case TwoOfTwo: {
                            style = R.style.AppTheme_ProgramList_Item_DirectionalFocus_Selected_OnFront;
                            styleFavourite = R.style.AppTheme_ProgramList_Item_DirectionalFocus_Selected_OnFront_Personal;
                            break;
                        }
                        case LeftOfOne:
                        case LeftOfTwo: { //use *_RightDisconnected theme
                            style = R.style.AppTheme_ProgramList_Item_DirectionalFocus_Selected_OnFront_RightDisconnected;
                            styleFavourite = R.style.AppTheme_ProgramList_Item_DirectionalFocus_Selected_OnFront_RightDisconnected_Personal;
                            break;
                        }
                        case RightOfOne:
                        case RightOfTwo: { //use *_LeftDisconnected theme
                            style = R.style.AppTheme_ProgramList_Item_DirectionalFocus_Selected_OnFront_LeftDisconnected;
                            styleFavourite = R.style.AppTheme_ProgramList_Item_DirectionalFocus_Selected_OnFront_LeftDisconnected_Personal;
                            break;
                        }
                        default: {
                            //do nothing
                            break;
                        }
                    }
                    break;
                }
                case BACK: {
                    switch (connectionState) {
                        case TwoOfTwo: {
                            style = R.style.AppTheme_ProgramList_Item_DirectionalFocus_Selected_OnBack;
                            styleFavourite = R.style.AppTheme_ProgramList_Item_DirectionalFocus_Selected_OnBack_Personal;
                            break;
                        }
                        case LeftOfOne:
                        case LeftOfTwo: { //use *_RightDisconnected theme
                            style = R.style.AppTheme_ProgramList_Item_DirectionalFocus_Selected_OnBack_RightDisconnected;
                            styleFavourite = R.style.AppTheme_ProgramList_Item_DirectionalFocus_Selected_OnBack_RightDisconnected_Personal;
                            break;
                        }
                        case RightOfOne:
                        case RightOfTwo: { //use *_LeftDisconnected theme
                            style = R.style.AppTheme_ProgramList_Item_DirectionalFocus_Selected_OnBack_LeftDisconnected;
                            styleFavourite = R.style.AppTheme_ProgramList_Item_DirectionalFocus_Selected_OnBack_LeftDisconnected_Personal;
                            break;
                        }
                        default: {
                            //do nothing
                            break;
                        }
                    }
                    break;
                }
                // As in the unselected table, the RightOf states fall back to plain
                // Selected_OnLeft.
                case LEFT: {
                    switch (connectionState) {
                        case TwoOfTwo: {
                            //OnLeft style
                            style = R.style.AppTheme_ProgramList_Item_DirectionalFocus_Selected_OnLeft;
                            styleFavourite = R.style.AppTheme_ProgramList_Item_DirectionalFocus_Selected_OnLeft_Personal;
                            break;
                        }
                        case LeftOfOne:
                        case LeftOfTwo: {
                            //OnLeft + RightDisconnected style
                            style = R.style.AppTheme_ProgramList_Item_DirectionalFocus_Selected_OnLeft_RightDisconnected;
                            styleFavourite = R.style.AppTheme_ProgramList_Item_DirectionalFocus_Selected_OnLeft_RightDisconnected_Personal;
                            break;
                        }
                        case RightOfOne:
                        case RightOfTwo: {
                            //OnLeft style
                            style = R.style.AppTheme_ProgramList_Item_DirectionalFocus_Selected_OnLeft;
                            styleFavourite = R.style.AppTheme_ProgramList_Item_DirectionalFocus_Selected_OnLeft_Personal;
                            break;
                        }
                        default: {
                            //do nothing
                            break;
                        }
                    }
                    break;
                }
                case RIGHT: {
                    switch (connectionState) {
                        case TwoOfTwo: {
                            //OnRight style
                            style = R.style.AppTheme_ProgramList_Item_DirectionalFocus_Selected_OnRight;
                            styleFavourite = R.style.AppTheme_ProgramList_Item_DirectionalFocus_Selected_OnRight_Personal;
                            break;
                        }
                        case LeftOfOne:
                        case LeftOfTwo: {
                            //OnRight style
                            style = R.style.AppTheme_ProgramList_Item_DirectionalFocus_Selected_OnRight;
                            styleFavourite = R.style.AppTheme_ProgramList_Item_DirectionalFocus_Selected_OnRight_Personal;
                            break;
                        }
                        case RightOfOne:
                        case RightOfTwo: {
                            //OnRight + LeftDisconnected style
                            style = R.style.AppTheme_ProgramList_Item_DirectionalFocus_Selected_OnRight_LeftDisconnected;
                            styleFavourite = R.style.AppTheme_ProgramList_Item_DirectionalFocus_Selected_OnRight_LeftDisconnected_Personal;
                            break;
                        }
                        default: {
                            //do nothing
                            break;
                        }
                    }
                    break;
                }
            }
        }
        // Only the final pair reaches here.
        ContextThemeWrapper contextThemeWrapper = createThemeWrapper(context, program, style, styleFavourite);
        return context.getResources().getDrawable(R.drawable.ic_program_directional_focus, contextThemeWrapper.getTheme());
    }

    // custom programs get the favourite variant of the style
    private static ContextThemeWrapper createThemeWrapper(@NonNull Context context, DeviceProgram program, @StyleRes int style, @StyleRes int styleFavourite) {
        // A null program counts as non-custom and gets the plain style.
        int themeId = program != null && program.isCustomProgram() ? styleFavourite : style;
        return new ContextThemeWrapper(context, themeId);
    }
}
