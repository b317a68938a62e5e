/*
 * Contract between the connection screen's view model and its host activity. It exposes the shared
 * observable connection state, the click actions, a ready-device check and a disconnect of both
 * sides.
 */
package com.dornevia.falcon.connection;

import androidx.databinding.ObservableField;

import com.dornevia.falcon.ScreenView;
import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState;

public interface ConnectionView extends ScreenView {

    ObservableField<ConnectionState> getConnectionState();

    void onDemoModeClicked();

    void onConnectionGuideClicked();

    void onFindMyHaClicked();

    void onInitializationFailed();

    boolean hasBondedDevice();

    void disconnectBoth();
}
