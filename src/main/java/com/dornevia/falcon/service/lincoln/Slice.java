package com.dornevia.falcon.service.lincoln;

import java.util.ArrayList;

/**
 * One part of a datagram as BLE chunks of at most 20 bytes. The part starts with its size and a
 * byte holding its number, with 0x20 set on the last part.
 */
public final class Slice {
    private final ArrayList<byte[]> bleGatt;

    public Slice(ArrayList<byte[]> bleGatt) {
        this.bleGatt = bleGatt;
    }

    public ArrayList<byte[]> getBleGatt() {
        return bleGatt;
    }

    public boolean isLast() {
        return !bleGatt.isEmpty() && bleGatt.get(0).length > 1 && (bleGatt.get(0)[1] & 0x20) != 0;
    }
}
