/*
 * Holds one program's three volume levels, copied from the program's second, third and fourth
 * volume values as mic, sound in and speaker.
 */
package com.dornevia.falcon.upload.model;

import com.google.gson.annotations.SerializedName;
import com.dornevia.falcon.service.hearigaids.model.DeviceProgram;

public class VolumeLevels {
  @SerializedName("mic")
  private int mic;

  @SerializedName("sound_in")
  private int soundIn;

  @SerializedName("speaker")
  private int speaker;

  public static VolumeLevels fromDevice(DeviceProgram program) {
    if (program == null) {
      return null;
    }
    
    VolumeLevels volumes = new VolumeLevels();

    volumes.mic = program.getVolume2();
    volumes.soundIn = program.getVolume3();
    volumes.speaker = program.getVolume4();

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

    VolumeLevels that = (VolumeLevels) o;

    return mic == that.mic &&
            soundIn == that.soundIn &&
            speaker == that.speaker;
  }

  @Override
  public int hashCode() {
    // Combines the levels with factor 31: mic 1, sound in 2 and speaker 3 give (1*31+2)*31+3 =
    // 1026. Equal levels give equal hashes, as equals requires.
    int result = mic;
    result = 31 * result + soundIn;
    result = 31 * result + speaker;
    return result;
  }
}
