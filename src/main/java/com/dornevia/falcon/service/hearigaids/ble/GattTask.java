/*
 * Holds one unit of work for GattTaskQueue, built through one of three constructors that each fill
 * a different subset of fields and leave the rest null. Apart from retries, which the queue raises
 * on failed writes, every field is fixed at construction.
 */
package com.dornevia.falcon.service.hearigaids.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;

import com.dornevia.falcon.service.hearigaids.characteristics.Characteristic;
import com.dornevia.falcon.service.hearigaids.dorneviaBleCom.request.DorneviaBleRequest;

/**
 * One queued unit of GATT work: a descriptor write, a characteristic read or write with a Target,
 * or a DorneviaBleRequest.
 */
public class GattTask {
    private Operation operation;
    private Kind kind;
    /**
     * Stays null for descriptor and request tasks, so anything matching on it must allow for null.
     */
    private Target queue;
    private BluetoothGatt gatt;
    private Characteristic command;
    private BluetoothGattDescriptor descriptor;
    /**
     * GattTaskQueue drops a write task once this passes 3 after failed attempts.
     */
    private int retries = 0;
    private DorneviaBleRequest gattRequest;

    public GattTask(Operation operation, Kind kind, BluetoothGatt gatt, BluetoothGattDescriptor descriptor) {
        this.operation = operation;
        this.kind = kind;
        this.gatt = gatt;
        this.descriptor = descriptor;
    }

    public GattTask(Operation operation, Kind kind, Target queue, BluetoothGatt gatt, Characteristic command) {
        this.operation = operation;
        this.kind = kind;
        this.queue = queue;
        this.gatt = gatt;
        this.command = command;
    }

    /**
     * Any method other than READ becomes Write, and kind is Characteristic even though gatt and
     * command stay null.
     */
    public GattTask(DorneviaBleRequest gattRequest) {
        this.gattRequest = gattRequest;
        this.operation = gattRequest.getMethod() == DorneviaBleRequest.Method.READ ? Operation.Read : Operation.Write;
        this.kind = Kind.Characteristic;
    }

    public Kind getKind() {
        return kind;
    }

    public Target getQueue() {
        return queue;
    }

    public BluetoothGatt getGatt() {
        return gatt;
    }

    public Characteristic getCommand() { return command; }

    public BluetoothGattDescriptor getDescriptor() {
        return descriptor;
    }

    public Operation getOperation() {
        return operation;
    }

    public int getRetries() { return retries; }

    public void setRetries(int retries) { this.retries = retries; }

    public DorneviaBleRequest getGattRequest() { return gattRequest; }

    public enum Target {
        Volume,
        Mute,
        SoundMixer,
        Other,
        BluetoothOff,
        /**
         * Matches every target in GattTaskQueue.removeWrites rather than naming one.
         */
        All
    }

    public enum Kind {
        Characteristic,
        Descriptor
    }

    public enum Operation {
        Read,
        Write
    }
}
