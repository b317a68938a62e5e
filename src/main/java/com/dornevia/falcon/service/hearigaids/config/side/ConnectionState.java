package com.dornevia.falcon.service.hearigaids.config.side;

/**
 * The connection flow state of the hearing aids, sent as its name in "ExtraConnectionFlowState".
 */
public enum ConnectionState {
    NoHearingAids,
    AttemptingToConnect,
    Connecting,
    Connected,
    ConnectedAndInitialized,
    NotConnected,
    InitializationFailed,
    HaUpdateNeeded,
    AppUpdateNeeded;

    /**
     * Parses a name written by {@link #name()}; null when the text names no state.
     */
    public static ConnectionState fromString(String value) {
        for (ConnectionState state : values()) {
            if (state.name().equals(value)) {
                return state;
            }
        }
        return null;
    }
}
