package com.dornevia.falcon.controls.map.geofence;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PatternItem;
import com.dornevia.dua.R;

import java.util.Arrays;

/**
 * Utility class to create {@link CircleOptions circles} with predefined settings like gray, dashed circle in the map
 */
public class GeofenceCircles {

    /**
     * Shared builder behind the four public factories. lineColor and fillColor are color resource
     * ids, resolved against the given context, not packed color values.
     */
    private static CircleOptions createCircle(Context context,
                                  LatLng position,
                                  int lineColor,
                                  int fillColor,
                                  boolean withPattern) {

        CircleOptions options = new CircleOptions();

        options.center(position);
        options.strokeColor(ContextCompat.getColor(context, lineColor));
        options.fillColor(ContextCompat.getColor(context, fillColor));
        // This value is fixed and the same for every variant, so changing it affects all four
        // public factories.
        options.radius(200.0);

        // Only the "WithPattern" factories pass true; the solid variants never make this call on
        // the new object.
        if (withPattern) {

            options.strokePattern(Arrays.asList(new PatternItem[]{
                    new Dash(35.0F),
                    new Gap(20.0F)}));
        }

        return options;
    }

    /**
     * Creates solid grey geofence circle
     * @param context is used for fetching resources
     * @param position of a new circle in map
     * @return a built circle options object
     */
    public static CircleOptions createGrayCircle(Context context, LatLng position) {
        return createCircle(context, position, R.color.geofence_circle_line_gray, R.color.geofence_circle_fill_gray, false);
    }

    /**
     * Creates solid blue geofence circle
     * @param context is used for fetching resources
     * @param position of a new circle in map
     * @return a built circle options object
     */
    public static CircleOptions createBlueCircle(Context context, LatLng position) {
        return createCircle(context, position, R.color.geofence_circle_line_blue, R.color.geofence_circle_fill_blue, false);
    }

    /**
     * Creates dashed blue geofence circle
     * @param context is used for fetching resources
     * @param position of a new circle in map
     * @return a built circle options object
     */
    public static CircleOptions createBlueCircleWithPattern(Context context, LatLng position) {
        return createCircle(context, position, R.color.geofence_circle_line_blue, R.color.geofence_circle_fill_blue, true);
    }

    /**
     * Creates dashed red geofence circle
     * @param context is used for fetching resources
     * @param position of a new circle in map
     * @return a built circle options object
     */
    public static CircleOptions createRedCircleWithPattern(Context context, LatLng position) {
        return createCircle(context, position, R.color.geofence_circle_line_red, R.color.geofence_circle_fill_red, true);
    }
}
