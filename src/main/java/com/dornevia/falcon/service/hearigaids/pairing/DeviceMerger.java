/*
 * Merges the program lists of hearing aids into one list and records, per device id, which merged
 * programs each device lacks. mergeDevicePrograms builds each device's list with buildEarDevices
 * and syncs programs that share a key across devices through syncEarPair, which changes both
 * programs. It then fills a DeviceGroups with the sorted merged list and the per-device missing
 * sets. The other static helpers describe, filter and test programs; log discards its message, so
 * the logging helpers only build strings.
 */
package com.dornevia.falcon.service.hearigaids.pairing;

import com.dornevia.falcon.service.hearigaids.HearingAidProgram;
import com.dornevia.falcon.service.hearigaids.config.side.Side;
import com.dornevia.falcon.service.hearigaids.model.DeviceProgram;
import com.dornevia.falcon.service.hearigaids.model.HearingAidDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Merges the program lists of the devices, one per ear, into a single sorted list and collects,
 * per device id, the programs that the device does not have.
 **/
public class DeviceMerger {

    public static final String TAG = "d";

    private DeviceMerger() {}

    /**
     * Example: a left device with keys 1 and 2 and a right device with keys 2 and 3 give the
     * merged list 1, 2, 3 in PROGRAM_ORDER. The right device's id maps to {1}, the left device's
     * id maps to {3}, and both key-2 programs are synced.
     */
    public static DeviceGroups mergeDevicePrograms(Collection<HearingAidDevice> devices) {

        DeviceGroups devicePrograms = new DeviceGroups();

        // An empty collection returns a group with an empty list and no keys.
        if(devices.isEmpty()) {

            log("mergeAndDiffProgramListWithDevices() | No devices, ignoring");

            return devicePrograms;
        }

        log("mergeAndDiffProgramListWithDevices()");

        logDevices(devices);

        // build the program list of each device
        Map<HearingAidDevice, List<HearingAidProgram>> earPrograms = new HashMap<>();
        for(HearingAidDevice device : devices) {
            earPrograms.put(device, buildEarDevices(device));
        }

        // Keyed by program key; when several devices share a key, the program of the device
        // iterated last replaces the earlier ones, so one instance per key survives.
        Map<Integer, HearingAidProgram> mergedDevices = new HashMap<>();
        // Loop through the devices
        for (HearingAidDevice typicalDevice : devices) {
            // Loop through the device programs
            for (HearingAidProgram earProgram : earPrograms.get(typicalDevice)) {
                // Assign the device program to mergedDevices
                mergedDevices.put(earProgram.getProgramKey(), earProgram);
                // Look through all devices except the current one
                for (HearingAidDevice matchDevice : devices) {
                    // Devices are matched by id, so a device never syncs with itself and two
                    // devices with the same id are not paired.
                    if (!typicalDevice.getId().equals(matchDevice.getId())) {
                        for (HearingAidProgram matchProgram : earPrograms.get(matchDevice)) {
                            if (earProgram.getProgramKey() == matchProgram.getProgramKey()) {
                                // The outer device's program is primary only when that device is
                                // LEFT; otherwise the matching program is primary. With one left
                                // and one right device, each shared key is therefore synced twice,
                                // both times with the left program as primary.
                                if (typicalDevice.getSide().equals(Side.LEFT)) {
                                    syncEarPair(earProgram, matchProgram);
                                } else {
                                    syncEarPair(matchProgram, earProgram);
                                }
                            }
                        }
                    }
                }
            }
        }

        Set<Map.Entry<Integer,HearingAidProgram>> mergedDeviceEntries = mergedDevices.entrySet();


        // Loop through mergedDevices
        for (Map.Entry<Integer,HearingAidProgram> entry : mergedDeviceEntries) {
            // Loop through the devices
            for (HearingAidDevice device : devices) {
                List<HearingAidProgram> lastPrograms = earPrograms.get(device); // get all programs for a device

                // A device gets the merged program only when this loop reaches its last index
                // without a key match. A device with an empty list never enters the loop, and the
                // pass below handles it.
                for (int i = 0; i < lastPrograms.size(); i++) {
                    // add the merged program to the device's set if the device lacks it
                    if (entry.getKey() == lastPrograms.get(i).getProgramKey()) {
                        break;
                    }
                    else {
                        if (i == lastPrograms.size() - 1) {
                            Set<HearingAidProgram> deviceProgramSet = devicePrograms.getOrCreateDevices(device.getId());
                            deviceProgramSet.add(entry.getValue());
                        }
                    }
                }
            }
        }

        // Filled from the map, so the flat list holds one program per key.
        for (HearingAidProgram deviceProgram : mergedDevices.values()) {
            devicePrograms.getDevices().add(deviceProgram);
        }

        // Sorted before the second membership pass, so missing programs are visited in program
        // order; the per-device sets are hash sets and do not keep that order.
        Collections.sort(devicePrograms.getDevices(), HearingAidProgram.PROGRAM_ORDER);

        for (HearingAidProgram deviceProgram : devicePrograms.getDevices()) {
            for (Map.Entry<HearingAidDevice, List<HearingAidProgram>> entry : earPrograms.entrySet()) {

                // Any device whose list has no program with this key gets it added to its set.
                // Re-adding a program that the first pass already added leaves the set unchanged.
                boolean missing = true;
                for(HearingAidProgram eachProgram : entry.getValue()) {
                    if(eachProgram.getProgramKey() == deviceProgram.getProgramKey()) {
                        missing = false;
                        break;
                    }
                }

                if(missing) {
                    devicePrograms.getOrCreateDevices(entry.getKey().getId()).add(deviceProgram);
                }

            }
        }

        logMergedResult(devicePrograms);

        return devicePrograms;
    }

    // shares mute, lock, levels and the highest volume between the two programs of a pair
    private static void syncEarPair(HearingAidProgram primaryEar, HearingAidProgram secondaryEar) {

        // Does nothing if either program is null.
        if (primaryEar != null && secondaryEar != null) {

            boolean isPendingMute = primaryEar.isMuted() || secondaryEar.isMuted();
            boolean isPendingLock = primaryEar.isLocked() || secondaryEar.isLocked();

            // Lock is shared only when neither program is MtOrZen; if either one is, both programs
            // end up unlocked.
            if (secondaryEar.isMtOrZen() || primaryEar.isMtOrZen()) {
                isPendingLock = false;
            }

            primaryEar.setMuted(isPendingMute);
            primaryEar.setLocked(isPendingLock);

            secondaryEar.setMuted(isPendingMute);
            secondaryEar.setLocked(isPendingLock);

            // Both programs are given the primary's mode as left level and the secondary's mode as
            // right level.
            primaryEar.setLeftLevel(primaryEar.getMode());
            primaryEar.setRightLevel(secondaryEar.getMode());

            secondaryEar.setLeftLevel(primaryEar.getMode());
            secondaryEar.setRightLevel(secondaryEar.getMode());

            // Both programs take the larger getVolume5 value through setVolume; for example, 3 and
            // 5 give 5 on each side.
            int highestVolume = Math.max(primaryEar.getVolume5(), secondaryEar.getVolume5());

            primaryEar.setVolume(highestVolume);
            secondaryEar.setVolume(highestVolume);
        }
    }

    /**
     * Builds the program items of one device: its programs, its unstacked personal programs
     * and, for a special key, the selected program.
     */
    public static List<HearingAidProgram> buildEarDevices(HearingAidDevice selectedDevice) {

        List<HearingAidProgram> earPrograms = new ArrayList<>();

        // A null or incomplete device yields an empty list, which the merge treats as a device
        // with no programs.
        if (selectedDevice == null || !selectedDevice.isComplete()) {
            log("// device cannot be read");
        } else {

            if(selectedDevice.getPrograms() != null) {
                for (DeviceProgram devProgram : selectedDevice.getPrograms()) {
                    earPrograms.add(HearingAidProgram.createFor(devProgram, selectedDevice));
                }
            }

            if(selectedDevice.getPersonalPrograms() != null) {
                for (DeviceProgram personalProgram : selectedDevice.getPersonalPrograms()) {
                    // Only personal programs with a stack value of 0 are listed, and these are
                    // built with createStandard rather than createFor.
                    if (personalProgram.getPpStack() == 0) {
                        earPrograms.add(HearingAidProgram.createStandard(personalProgram, selectedDevice));
                    }
                }
            }

            // When the program key in the device data is a special key, the device's current
            // program is appended, built from getCurrentProgram rather than from the program
            // lists.
            if(DeviceProgram.isSpecialKey(selectedDevice.getData().getProgramKey())) {
                earPrograms.add(HearingAidProgram.createFor(selectedDevice.getCurrentProgram(), selectedDevice));
            }

        }

        return earPrograms;
    }

    /**
     * Skips null and incomplete devices; missing program lists come out as empty arrays through
     * toProgramIds.
     */
    public static void logDevices(Collection<HearingAidDevice> devices) {
        for (HearingAidDevice device : devices) {
            if (device != null && device.isComplete()) {
                String programs = Arrays.toString(toProgramIds(device.getPrograms()));

                String pPs = Arrays.toString(toProgramIds(device.getPersonalPrograms()));

                HearingAidDevice finalDevice = device;
                log(finalDevice.getSide().name() + ", selectedKey: " + finalDevice.getData().getProgramKey() + ", programs[" + programs + "] ,"
                        + "personalPrograms[" + pPs + "] ,");
            }
        }
    }

    /**
     * A mode whose created program is a focus program counts as present without looking at the
     * list. Otherwise the list is searched linearly for the key, and the search also runs when
     * createProgram returns null.
     */
    public static boolean containsProgram(List<DeviceProgram> programs, int mode) {

        // a focus program counts as present even if it is not in the program list
        DeviceProgram p = DeviceProgram.createProgram(mode);
        if (p != null && p.isFocusProgram()) {
            return true;
        }

        for (DeviceProgram program : programs) {
            if (mode == program.getProgramKey()) {
                return true;
            }
        }
        return false;
    }

    private static void log(String msg) {
        // intentionally does nothing
    }

    private static void logMergedResult(DeviceGroups programs) {
        log("Merged Result: " + Arrays.toString(toProgramIds(programs.getDevices())));
    }

    /**
     * Null input yields an empty array; ids follow the collection's iteration order.
     */
    private static int[] toProgramIds(Collection<? extends DeviceProgram> programs) {

        if(programs == null) {
            return new int[0];
        }

        int[] programIds = new int[programs.size()];

        int i = 0;
        for(DeviceProgram p : programs) {
            programIds[i]=p.getProgramKey();
            i++;
        }

        return programIds;
    }

    /**
     * The delimiter is added only once the builder holds text, so items at the start that convert
     * to empty strings get no delimiter.
     */
    public static <T extends DeviceProgram>
    String joinWith(List<T> devices, String delimiter, Converter<T, String> converter) {

        StringBuilder sb = new StringBuilder();
        for(T device : devices) {
            if(sb.length() != 0) {
                sb.append(delimiter);
            }
            sb.append(converter.convert(device));
        }

        return sb.toString();
    }

    /**
     * True only when the program is not available, is not a focus program and has the special mic
     * off, and the model code is neither "110" nor "MODEL_UNKNOWN". modelCode is dereferenced once
     * those three flags are false, so it must be non-null in that case.
     */
    public static boolean isValidEar(HearingAidProgram ear, String modelCode) {
        return !(ear.isAvailable()
                || ear.isFocusProgram()
                || ear.isSpecialMicOn()
                || modelCode.equals("110")
                || modelCode.equals("MODEL_UNKNOWN"));
    }

}
