/*
 * Callback pair reporting a result or an error, each for the device given by its serial number.
 */
package com.dornevia.falcon.service.hearigaids.ble;

public interface StatusListener {

	void onResult(String serialNumber);

	void onError(String serialNumber);
}
