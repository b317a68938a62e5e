/*
 * Default device config with the en_INT smart-speak language, boot program 0 and fixed volume and
 * neutral-volume arrays.
 */
package com.dornevia.falcon.service.hearigaids.defaults;

import com.dornevia.falcon.service.hearigaids.messages.LanguageCode;
import com.dornevia.falcon.service.hearigaids.model.DeviceConfig;

import java.util.Arrays;

/**
 * Default device configuration values.
 */
public class PrimaryProgram extends DeviceConfig {

    private static final int[] bands = new int[]{ 0, 0, 8, 18, 9 };
    private static final int[] widths = new int[]{ 0, 0, 7, 7, 4 };

    public PrimaryProgram() {
        super();
        setSmartSpeakLanguage( LanguageCode.en_INT.getSmartSpeakLanguage() );
        setBootProgram( 0 );
        // The copies give each instance its own arrays, so changing one config's volumes leaves
        // the static defaults intact.
        setVolumes( Arrays.copyOf( bands, bands.length ) );
        setNeutralVolumes( Arrays.copyOf( widths, widths.length ) );
    }
}
