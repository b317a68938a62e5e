/*
 * Reads the 17-byte program and volume status reported by the hearing aid and builds the commands
 * written back to it. Incoming bytes map as follows: byte 0 is the status code, byte 1 the program
 * key and byte 2 the streaming flags. Bytes 3 to 7 hold levels and mute, bytes 8 to 10 the fine
 * tuning and byte 11 the battery, and toHearingProgram collects them into a DeviceData. Each write
 * method replaces the whole value through setValue with a command whose first byte is an opcode,
 * so only the latest command is held.
 */
package com.dornevia.falcon.service.hearigaids.characteristics;

import android.bluetooth.BluetoothGattCharacteristic;

import com.dornevia.falcon.service.hearigaids.messages.PromptMessage;
import com.dornevia.falcon.service.hearigaids.config.settings.FineTuning;
import com.dornevia.falcon.service.hearigaids.model.DeviceData;
import com.dornevia.falcon.service.hearigaids.model.DeviceProgram;

import java.util.UUID;

public class ProgramVolumeCharacteristic extends Characteristic {

    public static final CharacteristicType CHARACTERISTIC_TYPE = CharacteristicType.PROGVOL_CHARACTERISTIC;

    private static final String TAG = "g";

    public ProgramVolumeCharacteristic(BluetoothGattCharacteristic characteristic) {
        super(characteristic);
    }

    public ProgramVolumeCharacteristic(UUID uuid) {
        super(uuid);
    }

    @Override
    public byte[] getValue() {
        return value;
    }

    public int getMode() {
        // Masked to the range 0 to 255, so a status byte of 0xFF gives 255, which matches
        // STATUS_BLUETOOTH_OFF in toStatusName.
        return value[0] & 0xff;
    }

    public byte getVolume() {
        // Byte 1 is returned signed; toHearingProgram masks it with 0xff to use it as the program
        // key.
        return value[1];
    }

    public int getByte3() {
        return value[3];
    }

    public int getByte4() {
        return value[4];
    }

    public int getByte5() {
        return value[5];
    }

    public int getByte6() {
        return value[6];
    }

    public int getByte7() {
        return value[7];
    }

    public boolean isEnabled() {
        return getValue()[0] == 1;
    }

    public boolean isPersonal() {
        return getValue()[0] == 7;
    }

    public boolean hasFlagBit4() {
        // In toHearingProgram, bit 4 sets TV streaming, bit 2 sets Wlink streaming and bit 1 sets
        // MFi streaming. For example, byte 2 = 0x05 sets only the TV and MFi flags.
        return (value[2] & 4) > 0;
    }

    public boolean hasFlagBit2() {
        return (value[2] & 2) > 0;
    }

    public boolean hasFlagBit1() {
        return (value[2] & 1) > 0;
    }

    public FineTuning getCoefficients() {
        // Bytes 8 to 10 become the low, mid and high fine-tuning values in toHearingProgram.
        int[] coefficients = {value[8], value[9], value[10]};

        return new FineTuning(coefficients);
    }

    public int getByte11() {
        return value[11];
    }

    public DeviceData toHearingProgram() {
        DeviceData program = new DeviceData();
        program.setProgramKey(getVolume() & 0xff);

        program.setWupsVolumeLevel(getByte5());
        program.setSoundInVolumeLevel(getByte4());
        program.setMicVolumeLevel(getByte3());
        // Byte 6 goes directly into index 1 of the volume-level array returned by DeviceData.
        program.getVolumeLevels()[1] = getByte6();
        program.setMute(getByte7());
        FineTuning fineTuning = getCoefficients();
        program.setFinetuningLow(fineTuning.getFirst());
        program.setFinetuningMid(fineTuning.getSecond());
        program.setFinetuningHigh(fineTuning.getThird());
        program.setBatteryLevel(getByte11());
        program.setTvStreaming(hasFlagBit4());
        program.setWlinkStreaming(hasFlagBit2());
        program.setMfiStreaming(hasFlagBit1());
        return program;
    }

    public void setMode(byte mode) {
        // Builds a two-byte command: opcode 1 followed by the mode byte.
        setValue(new byte[] { 1, mode });
    }

    public void writeProgram(DeviceProgram program) {
        byte[] data = new byte[14];
        // A non-empty learning payload grows the command from 14 to 26 bytes. The payload is
        // copied to bytes 14 to 25, so it must hold at least 12 bytes.
        if(program.getWupsLearning() != null && program.getWupsLearning().length > 0) {
            data = new byte[26];
        }

        data[0] = (byte)0x07;
        data[1] = (byte)program.getProgramKey();

        // Custom programs send their base program's key in byte 2; other programs repeat their own
        // key. For example, key 0x21 makes bytes 1 and 2 both 0x21.
        if(program.isCustomProgram()) {
            data[2] = (byte)program.getBasedOnProgramKey();
        } else {
            data[2] = (byte)program.getProgramKey();
        }

        data[3] = (byte)PromptMessage.FAVORITE.getIndex();
        // Bytes 4, 9 and 13 are always zero.
        data[4] = 0;

        data[5] = (byte)program.getVolume2();
        data[6] = (byte)program.getVolume3();

        // The int-to-byte casts below keep only the low 8 bits, so a level of 300 is sent as 44.
        int volume4 = program.getVolumeAt(4);

        // with vc mode 1, write the volume level of that vc mode instead
        if(program.getProgVcMode() == 1) {
            int volume = program.getVolumeAt(program.getProgVcMode());
            volume4 = volume;
        }

        data[7] = (byte)volume4;
        data[8] = (byte)program.getMute();
        data[9] = 0;

        int[] fineTuning = program.getFinetuning();

        data[10] = (byte)fineTuning[0];
        data[11] = (byte)fineTuning[1];
        data[12] = (byte)fineTuning[2];
        data[13] = 0;

        if(program.getWupsLearning() != null && program.getWupsLearning().length > 0) {
            data[14] = program.getWupsLearning()[0];
            data[15] = program.getWupsLearning()[1];
            data[16] = program.getWupsLearning()[2];
            data[17] = program.getWupsLearning()[3];
            data[18] = program.getWupsLearning()[4];
            data[19] = program.getWupsLearning()[5];
            data[20] = program.getWupsLearning()[6];
            data[21] = program.getWupsLearning()[7];
            data[22] = program.getWupsLearning()[8];
            data[23] = program.getWupsLearning()[9];
            data[24] = program.getWupsLearning()[10];
            data[25] = program.getWupsLearning()[11];
        }

        setValue(data);
    }

    public void setVolume(byte volume) {
        // Builds a three-byte command with opcode 8; the third byte stays zero.
        byte[] data = new byte[3];
        data[0] = 8;
        data[1] = volume;
        setValue(data);
    }

    public void setInputVolume(byte inputVolume) {
        setValue(new byte[] { 10, inputVolume });
    }

    public void writePrograms(DeviceProgram[] programs) {
        // One opcode byte plus five bytes per program. Two programs give 11 bytes, and an empty
        // array gives just {0x0B}.
        byte[] data = new byte[(1 + 5 * programs.length)];
        data[0] = (byte)0x0B;

        int offset = 1;
        for(DeviceProgram p : programs) {
            data[offset] = (byte)p.getProgramKey();

            // Each program's TV stream id must hold at least four bytes.
            byte[] streamIds = p.getTvStreamId();
            data[offset + 1] = streamIds[0];
            data[offset + 2] = streamIds[1];
            data[offset + 3] = streamIds[2];
            data[offset + 4] = streamIds[3];

            offset += 5;
        }

        setValue(data);
    }

    public void writeSettings(byte volume4, byte volume5, byte mute, byte battery, int[] fineTuning, byte learning, byte enable) {
        // Builds a ten-byte command with opcode 0x0C; fineTuning must hold at least three entries.
        byte[] data = new byte[10];
        data[0] = 0x0C;
        data[1] = volume4;
        data[2] = volume5;
        data[3] = mute;
        data[4] = battery;
        data[5] = (byte)fineTuning[0];
        data[6] = (byte)fineTuning[1];
        data[7] = (byte)fineTuning[2];
        data[8] = learning;
        data[9] = enable;
        setValue(data);
    }

    public void writeStatus(byte mode, byte volume, byte secondValue, byte thirdValue) {
        byte[] data = new byte[5];
        data[0] = 0x03;
        data[1] = mode;
        data[2] =volume;
        data[3] = secondValue;
        data[4] = thirdValue;
        setValue(data);
    }

    public void setBalance(byte leftRightValue) {
        setValue(new byte[] { 4, leftRightValue });
    }

    public void writeTone(byte ptoneType, byte ptonePattern, byte ttoneLength) {
        // Opcode 2, with byte 3 always 2, placed between the pattern and the length.
        setValue(new byte[] { 2, ptoneType, ptonePattern, 2, ttoneLength });
    }

    public void writeCoefficients(int[] coefficients) {
        setValue(new byte[] { 5, (byte)coefficients[0], (byte)coefficients[1], (byte)coefficients[2] });
    }

    public void sendStatusRequest() {
        setValue(new byte[] { 16 });
    }

    public String getStatusName() {
        return toStatusName(getMode());
    }

    public static String toStatusName(int mode) {
        // Codes are the unsigned status values from byte 0; for example, 0x30 is 48,
        // STATUS_VOLUME_CHANGE. Any code not listed returns UNKNOWN(n).
        switch (mode) {
            case 0:
                return "STATUS_OUTSIDE_CHANGE";
            case 16:
                return "STATUS_PROGRAM_CHANGE";
            case 32:
                return "STATUS_INPUT_VOLUME_CHANGE";
            case 48:
                return "STATUS_VOLUME_CHANGE";
            case 64:
                return "STATUS_MUTE";
            case 80:
                return "STATUS_FINE_TUNING";
            case 96:
                return "STATUS_PERSONAL_PROGRAM";
            case 112:
                return "STATUS_CREATE_EDIT_PERS_PROG";
            case 160:
                return "STATUS_TV_UNPAIR";
            case 184:
                return "STATUS_TV_PAIR_INITIALIZED_FROM_BOX";
            case 255:
                return "STATUS_BLUETOOTH_OFF";
            default:
                return "UNKNOWN(" + mode + ")";
        }
    }

    public static boolean isVolumeStatus(byte mode) {
        // Compares the raw signed byte; 48 and 32 are both positive, so these two codes need no
        // masking.
        return mode == 48 || mode == 32;
    }

    @Override
    public boolean isValid() {
        // None of the commands built by this class is 17 bytes long, so isValid is false after any
        // write method.
        return value.length == 17;
    }
}
