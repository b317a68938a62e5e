/*
 * Builds, once at class load, a table from each ConnectionState ordinal to a case number from 1 to
 * 6 for a switch on the connection state. States the static block does not list keep the default
 * 0, which matches no case.
 */
package com.dornevia.falcon.connection.initializationfailure;

import kotlin.Metadata;

import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState;

/**
 * Lookup table from the ordinals of {@link ConnectionState} values to the branches of a switch on the connection state.
 */
@Metadata(mv = {1, 1, 13})
public final class ConnectionStateMapping {
    // Sized from values(), so every ordinal is a valid index; for example, Connected's slot holds
    // 3, while NotConnected and NoHearingAids stay 0.
    public static final int[] $SwitchMap$com$dornevia$falcon$service$hearigaids$config$side$ConnectionState = new int[ConnectionState.values().length];

    static {
        $SwitchMap$com$dornevia$falcon$service$hearigaids$config$side$ConnectionState[ConnectionState.InitializationFailed.ordinal()] = 1;
        $SwitchMap$com$dornevia$falcon$service$hearigaids$config$side$ConnectionState[ConnectionState.HaUpdateNeeded.ordinal()] = 2;
        $SwitchMap$com$dornevia$falcon$service$hearigaids$config$side$ConnectionState[ConnectionState.Connected.ordinal()] = 3;
        $SwitchMap$com$dornevia$falcon$service$hearigaids$config$side$ConnectionState[ConnectionState.AttemptingToConnect.ordinal()] = 4;
        $SwitchMap$com$dornevia$falcon$service$hearigaids$config$side$ConnectionState[ConnectionState.Connecting.ordinal()] = 5;
        $SwitchMap$com$dornevia$falcon$service$hearigaids$config$side$ConnectionState[ConnectionState.ConnectedAndInitialized.ordinal()] = 6;
    }
}
