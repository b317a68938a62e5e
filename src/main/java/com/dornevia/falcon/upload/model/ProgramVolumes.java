/*
 * Wraps one side's volume levels under a volumes key for the JSON record, and returns null for a
 * missing program so that side carries no volumes.
 */
package com.dornevia.falcon.upload.model;

import com.google.gson.annotations.SerializedName;
import com.dornevia.falcon.service.hearigaids.model.DeviceProgram;

public class ProgramVolumes {
  @SerializedName("volumes")
  private VolumeLevels volumes;
  
  public static ProgramVolumes fromDevice(DeviceProgram program) {
    if (program == null) {
      return null;
    }
    
    ProgramVolumes volumes = new ProgramVolumes();
    volumes.volumes = VolumeLevels.fromDevice(program);

    return volumes;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }

    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    ProgramVolumes that = (ProgramVolumes) o;
    // Two instances are equal when both hold equal levels or both hold none; hashCode gives 0 for
    // none to match.
    return volumes != null ? volumes.equals(that.volumes) : that.volumes == null;
  }

  @Override
  public int hashCode() {
    return volumes != null ? volumes.hashCode() : 0;
  }
}
