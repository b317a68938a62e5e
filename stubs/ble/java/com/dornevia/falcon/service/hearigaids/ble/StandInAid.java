// Stand-in for one bonded Bluetooth LE hearing aid (not a model of a real one): it answers the GATT calls of HaGattController under Robolectric.
package com.dornevia.falcon.service.hearigaids.ble;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.dornevia.falcon.service.hearigaids.HaDeviceService;
import com.dornevia.falcon.service.hearigaids.characteristics.CharacteristicType;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Offers the Device Information service and, for a hearing aid, the hearing-aid service. Its
 * program/volume state changes with the commands written to it. Every callback is posted on the
 * main looper, as a radio delivers them later than the call that caused them.
 */
public class StandInAid {

    private static final int READ = BluetoothGattCharacteristic.PROPERTY_READ;
    private static final int WRITE = BluetoothGattCharacteristic.PROPERTY_WRITE;
    private static final int NOTIFY = BluetoothGattCharacteristic.PROPERTY_NOTIFY;

    private final String address;
    private final boolean right;
    private final boolean hearingAid;
    private final Handler radio = new Handler(Looper.getMainLooper());

    /** Program configuration entries, read one per read in a cycle starting at key 0. */
    private final List<byte[]> programs = new ArrayList<>();
    private int nextProgram = 0;

    private int program = 0;
    /** Volume per vc mode (slots 2 to 4 are used), starting at the neutral levels of the config. */
    private final int[] volumes = {0, 0, 7, 7, 4};
    private int mute = 0;
    private int mic = 7;
    private int soundIn = 7;
    private int wups = 4;
    private final int[] fineTuning = new int[3];
    private int battery = 90;
    private boolean notifying = false;
    /** Main, RF and patch firmware ("mmfwRrfCcf" in the software revision): running, and stored for the next start. */
    private String[] firmware = {"6.0.6", "8.51.0", "15.0.0"};
    private String[] stored = firmware.clone();
    /** The firmware image being received (type 0 main, 1 RF, 2 patch) and how much of it has come. */
    private int imageType;
    private byte[] image = new byte[0];
    private int received;

    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic progVol;

    /**
     * @param hearingAid false gives a bonded device with only the Device Information service
     */
    public StandInAid(String address, boolean right, boolean hearingAid) {
        this.address = address;
        this.right = right;
        this.hearingAid = hearingAid;
        // key, template, long key, smart speak A / icon, smart speak B, vc mode, 0, mic on, location
        for (int key = 0; key < 4; key++) {
            programs.add(new byte[] {(byte) key, 0, 0, (byte) key, 0, (byte) (key == 3 ? 3 : 4), 0, 0, (byte) key});
        }
    }

    public String getAddress() {
        return address;
    }

    public int getProgram() {
        return program;
    }

    public int getVolume(int vcMode) {
        return volumes[vcMode];
    }

    public BluetoothGatt getGatt() {
        return gatt;
    }

    /** The wearer changes the program on the aid itself: it notifies its new state. */
    public void selectProgramOnAid(int key) {
        program = key;
        notifyState(16);
    }

    /** Sets the software revision reported, e.g. "6.0.0R8.40.0C14.0.0"; call before the app connects. */
    public void setFirmware(String softwareRevision) {
        firmware = softwareRevision.split("[RC]");
        stored = firmware.clone();
    }

    public String getFirmware() {
        return firmware[0] + "R" + firmware[1] + "C" + firmware[2];
    }

    /** The phone opened a GATT to this device: offer the services and come into range. */
    void onNewGattConnection(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        app = shadow.getGattCallback();
        shadow.addDiscoverableService(deviceInformation());
        if (hearingAid) {
            shadow.addDiscoverableService(hearingAidService());
            shadow.allowCharacteristicNotification(progVol);
        }
        shadow.setRssi(right ? -62 : -55);
        shadow.setGattCallback(new Radio());
        shadow.notifyConnection(address);
    }

    private BluetoothGattService deviceInformation() {
        BluetoothGattService service = new BluetoothGattService(
                CharacteristicType.DEVICE_INFORMATION_SERVICE.getUuid(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // PnP ID: vendor id source, vendor id, product id (side and binaural bits, model code), version
        add(service, CharacteristicType.PNPID_CHARACTERISTIC, READ,
                new byte[] {1, 0, 0, (byte) ((right ? 0x80 : 0) | 0x40), 1, 0, 0});
        add(service, CharacteristicType.HA_MODEL_NAME_CHARACTERISTIC, READ, ascii("EVOKE 440"));
        add(service, CharacteristicType.SOFTWARE_REVISION_CHARACTERISTIC, READ, ascii("6.0.6R8.51.0C15.0.0"));
        add(service, CharacteristicType.MANUFACTURER_NAME_STRING_CHARACTERISTIC, READ, ascii("Dornevia"));
        return service;
    }

    private BluetoothGattService hearingAidService() {
        BluetoothGattService service = new BluetoothGattService(
                CharacteristicType.HA_SERVICE.getUuid(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        add(service, CharacteristicType.PROGRAM_CONFIGURATION_CHARACTERISTIC, READ, programs.get(0));
        progVol = add(service, CharacteristicType.PROGVOL_CHARACTERISTIC, READ | WRITE | NOTIFY, state(0));
        progVol.addDescriptor(new BluetoothGattDescriptor(HaDeviceService.CLIENT_CONFIG_UUID,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        // smart speak language, boot program, then steps and neutral level for vc modes 2, 3 and 4
        add(service, CharacteristicType.HA_CONFIG_CHARACTERISTIC, READ,
                new byte[] {0, 0, 8, 7, 18, 7, 9, 4, 0, 0, 0, 0, 0, 0, 0});
        add(service, CharacteristicType.LOGDUMP_CHARACTERISTIC, READ | WRITE, new byte[] {(byte) 0xFF, (byte) 0xFF});
        return service;
    }

    private static BluetoothGattCharacteristic add(BluetoothGattService service, CharacteristicType type,
                                                   int properties, byte[] value) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(type.getUuid(), properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.setValue(value);
        service.addCharacteristic(characteristic);
        return characteristic;
    }

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    /** Program/volume layout: status, program, stream flags, mic, sound-in, wups, volume, mute, fine tuning, battery. */
    private byte[] state(int status) {
        byte[] value = new byte[17];
        value[0] = (byte) status;
        value[1] = (byte) program;
        value[3] = (byte) mic;
        value[4] = (byte) soundIn;
        value[5] = (byte) wups;
        value[6] = (byte) volumes[vcMode(program)];
        value[7] = (byte) mute;
        value[8] = (byte) fineTuning[0];
        value[9] = (byte) fineTuning[1];
        value[10] = (byte) fineTuning[2];
        value[11] = (byte) battery;
        return value;
    }

    private int vcMode(int key) {
        for (byte[] entry : programs) {
            if ((entry[0] & 0xff) == key && entry.length < 24) {
                return entry[5];
            }
        }
        return 4;
    }

    private byte[] answer(UUID uuid, byte[] current) {
        switch (CharacteristicType.fromUUID(uuid)) {
            case PROGRAM_CONFIGURATION_CHARACTERISTIC:
                byte[] entry = programs.get(nextProgram);
                nextProgram = (nextProgram + 1) % programs.size();
                return entry;
            case PROGVOL_CHARACTERISTIC:
                return state(0);
            case SOFTWARE_REVISION_CHARACTERISTIC:
                return ascii(getFirmware());
            case LOGDUMP_CHARACTERISTIC:
                return imageStatus();
            default:
                return current;
        }
    }

    /** Applies a command written to the program/volume characteristic; returns the status to notify, or -1. */
    private synchronized int apply(byte[] command) {
        switch (command[0]) {
            case 1: // select program
                program = command[1] & 0xff;
                return 16;
            case 2: // sound mixer: mic, sound-in
                mic = command[1];
                soundIn = command[2];
                return -1;
            case 3: // volume: vc mode, level
                volumes[command[1]] = command[2];
                return -1;
            case 4: // mute / feature bits
                mute = command[1];
                return -1;
            case 5: // fine tuning
                fineTuning[0] = command[1];
                fineTuning[1] = command[2];
                fineTuning[2] = command[3];
                return -1;
            case 7: // personal program: stored as a 24-byte program configuration entry
                removeProgram(command[1] & 0xff);
                byte[] entry = new byte[24];
                entry[0] = command[1];
                entry[1] = command[2];
                System.arraycopy(command, 5, entry, 4, 4); // volumes 2 to 4, mute
                System.arraycopy(command, 10, entry, 9, 3); // fine tuning
                if (command.length >= 26) {
                    System.arraycopy(command, 14, entry, 12, 12);
                }
                programs.add(entry);
                return -1;
            case 8: // delete personal program
            case 10:
                removeProgram(command[1] & 0xff);
                return -1;
            case 0x0C: // default settings
                soundIn = command[1];
                mic = command[2];
                wups = command[3];
                mute = command[4];
                fineTuning[0] = command[5];
                fineTuning[1] = command[6];
                fineTuning[2] = command[7];
                return -1;
            case 16: // status request
                return 16;
            default:
                return -1;
        }
    }

    /** A firmware write: {0x44 + type, hi, lo} announces an image of (hi, lo) words, {hi, lo, data...} is a chunk at word (hi, lo). */
    private synchronized void receive(byte[] command) {
        if (command.length == 3 && command[0] >= 0x44) {
            imageType = command[0] - 0x44;
            image = new byte[4 * (((command[1] & 0xff) << 8) | (command[2] & 0xff))];
            received = 0;
        } else if (4 * (((command[0] & 0xff) << 8) | (command[1] & 0xff)) == received) { // others are dropped
            int length = Math.min(command.length - 2, image.length - received);
            System.arraycopy(command, 2, image, received, length);
            received += length;
        }
    }

    /**
     * The log-dump read while updating: FF FF ready for an image, FF F9 with the bytes received so far
     * (1024 * byte 2 + 4 * byte 3), or FF F5 for a complete image, which is stored (its first three bytes
     * are its version) and started by a restart; an RF image waits for the next one.
     */
    private synchronized byte[] imageStatus() {
        if (image.length == 0) {
            return new byte[] {(byte) 0xFF, (byte) 0xFF};
        }
        if (received < image.length) {
            return new byte[] {(byte) 0xFF, (byte) 0xF9, (byte) (received / 1024), (byte) (received % 1024 / 4)};
        }
        stored[imageType] = (image[0] & 0xff) + "." + (image[1] & 0xff) + "." + (image[2] & 0xff);
        image = new byte[0];
        if (imageType != 1) {
            radio.postDelayed(() -> shadowOf(gatt).notifyDisconnection(address), 500);
            radio.postDelayed(() -> {
                firmware = stored.clone();
                shadowOf(gatt).notifyConnection(address);
            }, 3000);
        }
        return new byte[] {(byte) 0xFF, (byte) 0xF5};
    }

    private void removeProgram(int key) {
        for (int i = programs.size() - 1; i >= 0; i--) {
            if ((programs.get(i)[0] & 0xff) == key) {
                programs.remove(i);
            }
        }
        nextProgram = 0;
    }

    /** Notifies the program/volume state with {@code status}, once the app has subscribed. */
    private void notifyState(int status) {
        byte[] value = state(status);
        post(() -> {
            if (notifying) {
                progVol.setValue(value);
                app.onCharacteristicChanged(gatt, progVol, value);
            }
        });
    }

    private void post(Runnable callback) {
        radio.post(callback);
    }

    /**
     * Placed between the shadow GATT, which calls back at once, and the app's callback, which gets
     * each event later on the main looper.
     */
    private class Radio extends BluetoothGattCallback {

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            post(() -> app.onConnectionStateChange(g, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            post(() -> app.onServicesDiscovered(g, status));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = answer(characteristic.getUuid(), characteristic.getValue());
            post(() -> {
                characteristic.setValue(value);
                app.onCharacteristicRead(g, characteristic, value, status);
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            if (CharacteristicType.fromUUID(characteristic.getUuid()) == CharacteristicType.LOGDUMP_CHARACTERISTIC) {
                receive(characteristic.getValue().clone());
                post(() -> app.onCharacteristicWrite(g, characteristic, status));
                return;
            }
            int notify = apply(characteristic.getValue().clone());
            post(() -> app.onCharacteristicWrite(g, characteristic, status));
            if (notify >= 0) {
                notifyState(notify);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            post(() -> app.onDescriptorWrite(g, descriptor, status));
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            post(() -> app.onReadRemoteRssi(g, rssi, status));
        }
    }
}
