package com.dornevia.falcon.service.hearigaids.config.side;

/**
 * The state of a firmware write on one side, sent as its name in "ExtraFwUpdateState".
 */
public enum ChannelSetting {
    IDLE,
    NOT_READY,
    WRITE_PROGRESS,
    WRITE_FAILED,
    SUCCEEDED;

    /**
     * Parses a name written by {@link #toString()}; null when the text names no state.
     */
    public static ChannelSetting fromString(String value) {
        for (ChannelSetting setting : values()) {
            if (setting.name().equals(value)) {
                return setting;
            }
        }
        return null;
    }
}
