/*
 * Builds a fixed demo pair of hearing aid devices, left and right. Four static tables are read in
 * parallel by position to create nine programs per device, and ZEN and MT entries get extra
 * settings. Each device gets its own DeviceDescriptor and program list. The constructor then
 * stamps the manufacturer and private label read from resources, plus a fixed model number.
 * copyDevices hands out new HearingAidDevice objects, each built from a stored one.
 */
package com.dornevia.falcon.util;

import android.content.Context;

import com.dornevia.dua.R;
import com.dornevia.falcon.service.hearigaids.DeviceSet;
import com.dornevia.falcon.service.hearigaids.messages.PromptMessage;
import com.dornevia.falcon.service.hearigaids.config.side.BinauralMode;
import com.dornevia.falcon.service.hearigaids.config.side.Side;
import com.dornevia.falcon.service.hearigaids.model.DeviceProgram;
import com.dornevia.falcon.service.hearigaids.model.HearingAidDevice;
import com.dornevia.falcon.service.hearigaids.device.DeviceDescriptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class DemoDeviceSetup extends DeviceSet {

    /**
     * Program ids also serve as key and location. All four tables must keep nine aligned entries,
     * because buildPrograms loops over this list's size and indexes the other tables by the same
     * position.
     */
    private static final List<Integer> programIds = Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 100);

    /**
     * Holds the same enums in the same order as messageTypes, so each program's icon equals its
     * smartSpeakA value.
     */
    private static final List<Integer> messageIndexes = Arrays.asList(
            PromptMessage.UNIVERSAL.getIndex(),
            PromptMessage.MT.getIndex(),
            PromptMessage.MUSIC.getIndex(),
            PromptMessage.PARTY.getIndex(),
            PromptMessage.TELECOIL.getIndex(),
            PromptMessage.ZEN.getIndex(),
            PromptMessage.ZEN.getIndex(),
            PromptMessage.ZEN.getIndex(),
            PromptMessage.NO_MESSAGE.getIndex());

    private static final PromptMessage[] messageTypes = new PromptMessage[] {
            PromptMessage.UNIVERSAL,
            PromptMessage.MT,
            PromptMessage.MUSIC,
            PromptMessage.PARTY,
            PromptMessage.TELECOIL,
            PromptMessage.ZEN,
            PromptMessage.ZEN,
            PromptMessage.ZEN,
            PromptMessage.NO_MESSAGE};

    /**
     * Second prompt per program: only the three ZEN positions (5, 6, 7) get A, B and C, and the
     * rest get NO_MESSAGE.
     */
    private static final PromptMessage[] fallbackMessageTypes = new PromptMessage[] {
            PromptMessage.NO_MESSAGE,
            PromptMessage.NO_MESSAGE,
            PromptMessage.NO_MESSAGE,
            PromptMessage.NO_MESSAGE,
            PromptMessage.NO_MESSAGE,
            PromptMessage.A,
            PromptMessage.B,
            PromptMessage.C,
            PromptMessage.NO_MESSAGE};

    /**
     * Protected so subclasses can reassign it after construction; DemoDevices swaps in an
     * ArrayList holding the same devices.
     */
    protected Collection<HearingAidDevice> devices;

    /**
     * Generate demo left and right devices.
     */
    public DemoDeviceSetup(Context context) {
        String manufacturer = context.getResources().getString(R.string.company_name);
        int privateLabel = context.getResources().getInteger(R.integer.private_label_int);

        // Arrays.asList gives a fixed-size list with left first, then right; adding or removing a
        // device throws UnsupportedOperationException.
        devices = Arrays.asList(
                        createDevice(Side.LEFT),
                        createDevice(Side.RIGHT));

        for (HearingAidDevice device : devices) {
            // Set initial value on all options...
            device.setManufacturer(manufacturer);
            device.setPrivateLabel(privateLabel);
            device.setDeviceModelNumber("EVOKE 440");
        }
    }

    private static HearingAidDevice createDevice(Side side) {
        // Locale.US keeps the lowercase name independent of the device locale; Side.LEFT gives
        // "left_ha_device".
        DeviceDescriptor descriptor = new DeviceDescriptor(side.name().toLowerCase(Locale.US) + "_ha_device");
        descriptor.setBinauralMode(BinauralMode.BINAURAL);
        descriptor.setSide(side);
        descriptor.setDeviceCount(1);
        // Each call builds a fresh program list, so the two devices share no DeviceProgram
        // objects.
        descriptor.setPrograms(buildPrograms(programIds, messageIndexes, messageTypes, fallbackMessageTypes));

        return new HearingAidDevice(descriptor);
    }

    private static List<DeviceProgram> buildPrograms(List<Integer> programIds,
                                                     List<Integer> messageIndexes,
                                                     PromptMessage[] messageTypes,
                                                     PromptMessage[] fallbackMessageTypes) {
        List<DeviceProgram> programs = new ArrayList<>();

        // Example, i = 5: id 5 becomes key and location, icon and smartSpeakA take ZEN's index,
        // and smartSpeakB takes A's; the ZEN branch then turns longkey on and sets template 38 and
        // volume control mode 3.
        for (int i = 0; i < programIds.size(); i++) {
            DeviceProgram program = new DeviceProgram();

            int programId = programIds.get(i);
            program.setProgramKey(programId);
            program.setLocation(programId);

            //image
            program.setIcon(messageIndexes.get(i));

            //speak message
            program.setSmartSpeakA(messageTypes[i].getIndex());
            program.setSmartSpeakB(fallbackMessageTypes[i].getIndex());

            // Defaults for every program; the ZEN branch below overrides both, so they must be set
            // first.
            program.setLongkey(false);
            program.setProgVcMode(4);

            // ZEN and MT programs get their own settings
            if (messageTypes[i] == PromptMessage.ZEN) {
                program.setLongkey(true);
                program.setMicOn(1);
                program.setVolumeSteps(18);
                program.setSoundInVolumeSteps(9);
                program.setProgramTemplate(38);
                program.setProgVcMode(3);
            } else if (messageTypes[i] == PromptMessage.MT) {
                // MT programs keep the default longkey and volume control mode and change only the
                // template.
                program.setProgramTemplate(53);
            }

            // Only the last entry, id 100, gets a TV stream id; the other eight programs leave it
            // unset here.
            if (programIds.get(i) == 100) {
                program.setTvStreamId(new byte[]{22, 33, 44, 55});
            }

            programs.add(program);
        }

        return programs;
    }

    @Override
    public Collection<HearingAidDevice> copyDevices() {
        // A new ArrayList is made on each call, so callers can add to or remove from the result
        // without touching devices.
        Collection<HearingAidDevice> copies = new ArrayList<>();
        for (HearingAidDevice device : devices) {
            copies.add(new HearingAidDevice(device));
        }

        return copies;
    }
}
