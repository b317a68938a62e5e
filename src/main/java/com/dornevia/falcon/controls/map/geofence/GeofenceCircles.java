package com.dornevia.falcon.controls.map.geofence;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.d;
import com.google.android.gms.maps.model.e;
import com.google.android.gms.maps.model.f;
import com.google.android.gms.maps.model.i;
import com.dornevia.dua.R;

import java.util.Arrays;

/**
 * Utility class to create {@link d circles} with predefined settings like gray, dashed circle in the map
 */
public class GeofenceCircles {

    /**
     * Shared builder behind the four public factories. lineColor and fillColor are color resource
     * ids, resolved against the given context, not packed color values.
     */
    private static d createCircle(Context context,
                                  LatLng position,
                                  int lineColor,
                                  int fillColor,
                                  boolean withPattern) {

        d options = new d();

        options.a(position);
        options.a(ContextCompat.getColor(context, lineColor));
        options.b(ContextCompat.getColor(context, fillColor));
        // This value is fixed and the same for every variant, so changing it affects all four
        // public factories.
        options.a(200.0);

        // Only the "WithPattern" factories pass true; the solid variants never make this call on
        // the new object.
        if (withPattern) {

            options.a(Arrays.asList(new i[]{
                    new e(35.0F),
                    new f(20.0F)}));
        }

        return options;
    }

    /**
     * Creates solid grey geofence circle
     * @param context is used for fetching resources
     * @param position of a new circle in map
     * @return a built circle options object
     */
    public static d createGrayCircle(Context context, LatLng position) {
        return createCircle(context, position, R.color.geofence_circle_line_gray, R.color.geofence_circle_fill_gray, false);
    }

    /**
     * Creates solid blue geofence circle
     * @param context is used for fetching resources
     * @param position of a new circle in map
     * @return a built circle options object
     */
    public static d createBlueCircle(Context context, LatLng position) {
        return createCircle(context, position, R.color.geofence_circle_line_blue, R.color.geofence_circle_fill_blue, false);
    }

    /**
     * Creates dashed blue geofence circle
     * @param context is used for fetching resources
     * @param position of a new circle in map
     * @return a built circle options object
     */
    public static d createBlueCircleWithPattern(Context context, LatLng position) {
        return createCircle(context, position, R.color.geofence_circle_line_blue, R.color.geofence_circle_fill_blue, true);
    }

    /**
     * Creates dashed red geofence circle
     * @param context is used for fetching resources
     * @param position of a new circle in map
     * @return a built circle options object
     */
    public static d createRedCircleWithPattern(Context context, LatLng position) {
        return createCircle(context, position, R.color.geofence_circle_line_red, R.color.geofence_circle_fill_red, true);
    }
}
