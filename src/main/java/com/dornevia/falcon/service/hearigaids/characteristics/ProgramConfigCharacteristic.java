/*
 * Decodes the program-configuration value into a DeviceProgram. The first byte selects one of
 * three layouts: a special value followed by four TV stream-id bytes (5 bytes in all), a basic
 * program (8 or 9 bytes), or a custom program key with 24 bytes that include a 12-byte learning
 * payload. isValid checks the length that matches each layout. Custom programs take their
 * remaining settings from the program they are based on, which is looked up first among built-in
 * programs and then in the list passed to the GATT constructor.
 */
package com.dornevia.falcon.service.hearigaids.characteristics;

import android.bluetooth.BluetoothGattCharacteristic;

import com.dornevia.falcon.service.hearigaids.model.DeviceProgram;

import java.util.List;
import java.util.UUID;

public class ProgramConfigCharacteristic extends Characteristic {

    public static final CharacteristicType CHARACTERISTIC_TYPE = CharacteristicType.PROGRAM_CONFIGURATION_CHARACTERISTIC;

    private static final String TAG = "h";

    /**
     * Set only by the GATT constructor; the UUID constructors leave it null.
     */
    private List<DeviceProgram> programs;

    public ProgramConfigCharacteristic() {
        this(CHARACTERISTIC_TYPE.getUuid());
    }

    public ProgramConfigCharacteristic(UUID uuid) {
        super(uuid);
    }

    public ProgramConfigCharacteristic(BluetoothGattCharacteristic characteristic, List<DeviceProgram> programs) {
        super(characteristic);

        this.programs = programs;
    }

    public DeviceProgram getProgram() {
        DeviceProgram program = null;

        if(value.length > 0) {
            if(DeviceProgram.isSpecialValue(value[0])) {
                // createProgram may return null, and then getProgram returns null; an empty value
                // also yields null.
                program = DeviceProgram.createProgram(value[0]);
                if(program != null) {
                    program.setTvStreamId(value[1], value[2], value[3], value[4]);
                }
            } else {
                program = new DeviceProgram();
                // Custom keys are compared unsigned, so a first byte of 0x90 is tested as 144, not
                // -112.
                if(!DeviceProgram.isCustomProgramKey(value[0] & 0xff)) {
                    readBasicProgram(program);
                } else {
                    readExtendedProgram(program);
                }
            }
        }

        return program;
    }

    @Override
    public boolean isValid() {
        if(value.length == 0) {
            return false;
        }
        if(DeviceProgram.isSpecialValue(value[0])) {
            return value.length == 5;
        }

        if (DeviceProgram.isCustomProgramKey(value[0] & 0xFF)) {
            return value.length == 24;
        }

        // A basic program must also carry a vc mode of 2, 3 or 4 in byte 5.
        return (value.length == 8 || value.length == 9) && isSpecialType(value[5]);
    }

    private static boolean isSpecialType(int type) {
        return (type == 0x02) || (type == 0x03) || (type == 0x04);
    }

    private byte[] getPayload() {
        // the 12 payload bytes start at index 12
        if(value.length < 24) {
            return null;
        }

        byte[] payload = new byte[12];
        for(int i = 0, j = 12; i < payload.length; i++, j++) {
            payload[i] = value[j];
        }

        return payload;
    }

    private DeviceProgram findProgram(int programKey) {
        // Built-in programs from createProgram take precedence over entries in programs that have
        // the same key.
        DeviceProgram program = DeviceProgram.createProgram(programKey);
        if(program != null) {
            return program;
        }

        for(DeviceProgram p : programs) {
            if(p.getProgramKey() == programKey) {
                return p;
            }
        }

        return null;
    }


    private void readBasicProgram(DeviceProgram program) {
        program.setProgramKey(value[0]);
        program.setProgramTemplate(value[1]);

        program.setLongkey((value[2] == 1) ? true : false);

        program.setSmartSpeakA(value[3]);
        program.setSmartSpeakB(value[4]);

        program.setProgVcMode(value[5]);

        program.setMicOn(value[7]);

        // Only the 9-byte form carries the location in byte 8.
        if(value.length > 8) {
            program.setLocation(value[8]);
        }

        // Byte 3 feeds both smartSpeakA and the icon.
        program.setIcon(value[3]);
    }

    private void readExtendedProgram(DeviceProgram program) {
        // Unlike the basic layout, this layout stores the key unsigned, so 0x90 becomes 144.
        program.setProgramKey(value[0] & 0xff);

        program.setBasedOnProgramKey(value[1]);

        program.setSmartSpeakA(value[2]);
        program.setSmartSpeakB(value[3]);

        program.setVolume2(value[4]);
        program.setVolume3(value[5]);
        program.setVolume4(value[6]);

        program.setMute(value[7]);

        program.setPpStack(value[8]);

        program.setFinetuning(new int[] { value[9], value[10], value[11] });

        program.setWupsLearning(getPayload());

        DeviceProgram basedOnProgram = findProgram(program.getBasedOnProgramKey());
        // The 24-byte layout has no vc mode, microphone, long-key or template bytes, so these come
        // from the base program. If no base program is found, they are not set here.
        if(basedOnProgram != null) {
            program.setProgVcMode(basedOnProgram.getProgVcMode());
            program.setMicOn(basedOnProgram.getMicOn());
            program.setLongkey(basedOnProgram.isLongkey());
            program.setProgramTemplate(basedOnProgram.getProgramTemplate());
        }
    }

}
