package com.dornevia.falcon.service.hearigaids;

import com.dornevia.falcon.service.hearigaids.config.side.Side;
import com.dornevia.falcon.service.hearigaids.model.FirmwareVersion;

/**
 * Starts the firmware update of the hearing aid of a side to the given firmware phase.
 */
public interface UpdaterService {

    void updateHearingAid(Side side, FirmwareVersion firmwareVersion);
}
