package com.dornevia.falcon.service.hearigaids.config.side;

/**
 * Which of the fitted hearing aids are connected: the side and whether the fitting has one or two aids.
 * Sent as its name in "ExtraConnectionState".
 */
public enum ConnectionState2 {
    Disconnected,
    LeftOfOne,
    RightOfOne,
    LeftOfTwo,
    RightOfTwo,
    TwoOfTwo;

    /**
     * Parses a name written by {@link #name()}; null when the text names no state.
     */
    public static ConnectionState2 fromString(String value) {
        for (ConnectionState2 state : values()) {
            if (state.name().equals(value)) {
                return state;
            }
        }
        return null;
    }
}
