/*
 * Joins ReadListener and DeviceEventListener into one listener type.
 */
package com.dornevia.falcon.service.hearigaids;

public interface HearingAidsListener extends ReadListener,DeviceEventListener{


}
