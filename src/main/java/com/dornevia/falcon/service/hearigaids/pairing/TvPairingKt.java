/*
 * Static checks for TV programs, meaning programs whose special microphone flag is on, across a
 * pair of hearing aids. The helpers test program lists and current programs for such programs and
 * compare the pairing settings of two devices. They also detect changes in program key or TV
 * streaming between two data snapshots, and pass TV programs that one device lacks to a callback
 * supplied by the caller.
 */
package com.dornevia.falcon.service.hearigaids.pairing;

import kotlin.collections.CollectionsKt;

import com.dornevia.falcon.service.hearigaids.model.DeviceData;
import com.dornevia.falcon.service.hearigaids.model.DeviceProgram;
import com.dornevia.falcon.service.hearigaids.model.HearingAidDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class TvPairingKt {
   /**
    * Keeps matching programs in their original order and copies them into a new list through
    * Kotlin's toList.
    */
   public static final List<DeviceProgram> filterTVPrograms(List<? extends DeviceProgram> programs) {
      Collection<DeviceProgram> tvPrograms = new ArrayList<>();
      for (DeviceProgram program : programs) {
         if (program.isSpecialMicOn()) {
            tvPrograms.add(program);
         }
      }
      return CollectionsKt.toList(tvPrograms);
   }

   public static final boolean hasTVProgram(List<? extends DeviceProgram> programs) {
      Iterator<? extends DeviceProgram> iterator = programs.iterator();

      // index becomes 0 once a matching program is found and -1 when the iterator runs out, so the
      // result is true if any program matches and false for an empty list.
      int index;
      while(true) {
         if(iterator.hasNext()) {
            if(!iterator.next().isSpecialMicOn()) {
               continue;
            }

            index = 0;
            break;
         }

         index = -1;
         break;
      }

      boolean found;
      if(index > -1) {
         found = true;
      } else {
         found = false;
      }

      return found;
   }

   /**
    * True only when both devices' program lists contain a TV program.
    */
   public static final boolean bothHAHasTVProgram(HearingAidDevice device, HearingAidDevice otherDevice) {
      List<DeviceProgram> programs = device.getPrograms();
      boolean result;
      if(hasTVProgram(programs)) {
         programs = otherDevice.getPrograms();
         if(hasTVProgram(programs)) {
            result = true;
            return result;
         }
      }

      result = false;
      return result;
   }

   /**
    * The other device is checked only when the first device has no current program. If the first
    * device's current program is not a TV program, the result is false and the other device is not
    * checked.
    */
   public static final boolean isTVProgramSelected(HearingAidDevice device, HearingAidDevice otherDevice) {
      boolean result;
      DeviceProgram selectedProgram;
      if(device.getCurrentProgram() != null) {
         selectedProgram = device.getCurrentProgram();
         if(selectedProgram.isSpecialMicOn()) {
            result = true;
            return result;
         }
      } else if(otherDevice.getCurrentProgram() != null) {
         selectedProgram = otherDevice.getCurrentProgram();
         if(selectedProgram.isSpecialMicOn()) {
            result = true;
            return result;
         }
      }

      result = false;
      return result;
   }

   /**
    * True when either the program key or the TV streaming flag differs between the two snapshots.
    */
   public static final boolean isStreamingOrProgramChange(DeviceData data, DeviceData newData) {
      boolean programChanged;
      if(newData.getProgramKey() != data.getProgramKey()) {
         programChanged = true;
      } else {
         programChanged = false;
      }

      boolean streamingChanged;
      if(newData.isTvStreaming() != data.isTvStreaming()) {
         streamingChanged = true;
      } else {
         streamingChanged = false;
      }

      return programChanged || streamingChanged;
   }

   /**
    * Both settings are looked up with the first device's program key, so the other device is
    * compared at that same key.
    */
   public static final boolean arePairingIDsDifferent(HearingAidDevice device, HearingAidDevice otherDevice) {
      DeviceData data = device.getData();
      byte[] pairId = device.getSetting(data.getProgramKey());
      data = device.getData();
      byte[] otherPairId = otherDevice.getSetting(data.getProgramKey());
      boolean different;
      // Exactly one null counts as different and both null as equal; two arrays are compared by
      // content, so identical bytes give false.
      if(pairId != null && otherPairId == null || pairId == null && otherPairId != null) {
         different = true;
      } else {
         boolean idsDiffer;
         if(pairId == null && otherPairId == null) {
            idsDiffer = false;
         } else {
            idsDiffer = Arrays.equals(pairId, otherPairId) ^ true;
         }

         different = idsDiffer;
      }

      return different;
   }

   public static final boolean isTVStreaming(HearingAidDevice device) {
      DeviceData data = device.getData();
      return data.isTvStreaming();
   }

   /**
    * Collects the programs the other device has that this device lacks, matched with equals. Only
    * TV programs are kept, and the callback runs only if any remain; its return value is ignored.
    */
   public static final void initDevicesForTVPair(HearingAidDevice device, HearingAidDevice otherDevice, Converter<List<DeviceProgram>, Void> onProgramsReadyForPair) {
      List<DeviceProgram> missingPrograms = new ArrayList<>(otherDevice.getPrograms());
      List<DeviceProgram> programs = device.getPrograms();
      missingPrograms.removeAll(programs);
      if(missingPrograms.size() > 0) {
         List<DeviceProgram> tvPrograms = filterTVPrograms(missingPrograms);
         if(!tvPrograms.isEmpty()) {
            onProgramsReadyForPair.convert(tvPrograms);
         }
      }

   }
}
