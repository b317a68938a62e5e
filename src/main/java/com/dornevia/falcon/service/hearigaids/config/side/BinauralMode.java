package com.dornevia.falcon.service.hearigaids.config.side;

/**
 * This enum represents a possible binaural mode
 * 1. Binaural
 * 2. Monaural
 */
public enum BinauralMode {
    /**
     * A stored mode that differs from the device's discards all personal programs.
     */
    BINAURAL,
    MONAURAL
}
