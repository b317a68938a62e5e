/*
 * Callback that receives a new integer value together with the serial number it belongs to.
 */
package com.dornevia.falcon.service.hearigaids.ble;

public interface ValueListener {
    void onValueChanged(String serialNumber, int value);
}
