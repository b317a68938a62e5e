/*
 * A single action that runs one characteristic read and reports its outcome.
 */
package com.dornevia.falcon.service.hearigaids.device.blelisteners;

public interface ReadOperation {
    void execute();
}
