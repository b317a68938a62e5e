package com.dornevia.falcon.drawables;

import android.widget.ImageView;

import com.dornevia.dua.R;
import com.dornevia.falcon.util.DeviceUtil;

public class PresetIcons {

    /**
     * Set selected icon from resource id stored in View's tag
     */
    public static void showSelected(ImageView icon) {
        // The tag must hold an Integer drawable id. A null tag throws on unboxing, and any other
        // type throws ClassCastException.
        int resId = (Integer) icon.getTag();
        // The selected and unselected looks differ only in the theme style applied.
        icon.setImageDrawable(DeviceUtil.getThemedDrawable(icon.getContext(),
                R.style.AppTheme_EqualizerMetter_PresetItem_Selected, resId));
    }

    /**
     * Set unselected icon from resource id stored in View's tag
     */
    public static void showUnselected(ImageView icon) {
        int resId = (Integer) icon.getTag();
        icon.setImageDrawable(DeviceUtil.getThemedDrawable(icon.getContext(),
                R.style.AppTheme_EqualizerMetter_PresetItem_Unselected, resId));
    }

}
