/*
 * Two reply paths the device layer calls; FirmwareUpdater routes each to its own pending callback
 * slot.
 */
package com.dornevia.falcon.service.hearigaids.firmware;

public interface UpdateListener {
    void onPrimaryUpdate(WriteResult result);
    void onSecondaryUpdate(WriteResult result);
}
