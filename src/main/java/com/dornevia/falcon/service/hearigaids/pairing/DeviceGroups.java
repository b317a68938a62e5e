/*
 * Holds the result of a program merge: a flat list of programs and, per string key, a set of
 * programs. Sets are created on first lookup and handed out by reference, so the merge code fills
 * both collections directly instead of through setters.
 */
package com.dornevia.falcon.service.hearigaids.pairing;

import com.dornevia.falcon.service.hearigaids.HearingAidProgram;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DeviceGroups {

    /**
     * Returned by reference from getDevices, so callers add to and sort this list in place.
     */
    private List<HearingAidProgram> devices = new ArrayList<>();
    private Map<String, Set<HearingAidProgram>> devicesByKey = new HashMap<>();

    public List<HearingAidProgram> getDevices() {
        return devices;
    }

    /**
     * Returns the same set object for a key on every call, so whatever the caller adds to it stays
     * in the map.
     */
    public Set<HearingAidProgram> getOrCreateDevices(String key) {
        Set<HearingAidProgram> devices = devicesByKey.get(key);
        if(devices == null) {
            devices = new HashSet<>();
            devicesByKey.put(key,devices);;
        }
        return devices;
    }

    /**
     * Also registers an empty set for an unknown key, and that key then appears in toString as a
     * device with no programs.
     */
    public boolean hasDevices(String key) {
        Set<HearingAidProgram> devices = getOrCreateDevices(key);
        return !devices.isEmpty();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for(Map.Entry<String, Set<HearingAidProgram>> entry : devicesByKey.entrySet()) {

            if(sb.length() != 0) {
                sb.append(", ");
            }

            sb.append("DEVICE: " + entry.getKey());

            Set<HearingAidProgram> programs = entry.getValue();

            for(HearingAidProgram p : programs) {
                sb.append(", " + p.getProgramKey());
            }

        }

        return sb.toString();
    }

}
