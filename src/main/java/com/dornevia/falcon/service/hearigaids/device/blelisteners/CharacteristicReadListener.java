/*
 * Callbacks a read uses to report completion or failure for a device, or to hand over a follow-up
 * request.
 */
package com.dornevia.falcon.service.hearigaids.device.blelisteners;

import com.dornevia.falcon.service.hearigaids.dorneviaBleCom.request.DorneviaBleRequest;

public interface CharacteristicReadListener {
    void onReadFailed(final String deviceId);

    void onReadComplete(final String deviceId);

    boolean onDataReceived(final DorneviaBleRequest request);


}
