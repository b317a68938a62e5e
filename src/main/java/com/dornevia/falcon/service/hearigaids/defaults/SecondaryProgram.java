/*
 * Default device data with fixed volume levels, program key 0, battery level 90 and three zero
 * fine-tuning values.
 */
package com.dornevia.falcon.service.hearigaids.defaults;

import com.dornevia.falcon.service.hearigaids.model.DeviceData;

import java.util.Arrays;

/**
 * Default device data values.
 */
public class SecondaryProgram extends DeviceData {
    private static final int[] bands = new int[]{ 0, 8, 7, 7, 4 };
    private static final int[] padding = new int[]{ 0, 0, 0 };

    public SecondaryProgram() {
        super();
        // Copied so each instance owns its arrays and the static defaults stay unchanged.
        setVolumeLevels( Arrays.copyOf( bands, bands.length ) );
        setProgramKey( 0 );
        setBatteryLevel( 90 );
        setFinetuningValues( Arrays.copyOf( padding, padding.length ) );
    }
}
