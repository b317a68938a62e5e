package com.dornevia.falcon.service.util;

import java.util.Arrays;

import kotlin.ranges.IntRange;

/**
 * Byte helpers for the TV box protocol. Multi-byte values are little-endian.
 */
public final class ByteConverter {

    private ByteConverter() {
    }

    /**
     * The byte as an unsigned value, 0 to 255.
     */
    public static int convertByte(byte value) {
        return value & 0xFF;
    }

    public static short toUnsignedShort(byte value) {
        return (short) (value & 0xFF);
    }

    /**
     * The unsigned value of the low byte, 0 to 255. Callers pass bytes widened to short.
     */
    public static int toUnsignedInt(short value) {
        return value & 0xFF;
    }

    /**
     * Each value narrowed to one byte.
     */
    public static byte[] toUnsignedBytes(short[] values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) (values[i] & 0xFF);
        }
        return bytes;
    }

    public static long toUnsigned(long value) {
        return value & 0xFFFFFFFFL;
    }

    /**
     * Four bytes, lowest first.
     */
    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    public static boolean isEqual(byte[] first, byte[] second) {
        return Arrays.equals(first, second);
    }

    /**
     * True when the device version is older than the bundled one. Versions are compared byte by
     * byte, unsigned, most significant first.
     */
    public static boolean isUpdateNeeded(byte[] deviceVersion, byte[] bundledVersion) {
        int length = Math.min(deviceVersion.length, bundledVersion.length);
        for (int i = 0; i < length; i++) {
            int device = deviceVersion[i] & 0xFF;
            int bundled = bundledVersion[i] & 0xFF;
            if (device != bundled) {
                return device < bundled;
            }
        }
        return deviceVersion.length < bundledVersion.length;
    }

    /**
     * True when the bytes of data at the range (both ends included) equal other. Data too short
     * for the range does not match.
     */
    public static boolean contentEqualsAtRange(byte[] data, IntRange range, byte[] other) {
        int first = range.getFirst();
        int last = range.getLast();
        if (other == null || data.length <= last || other.length != last - first + 1) {
            return false;
        }
        return Arrays.equals(Arrays.copyOfRange(data, first, last + 1), other);
    }
}
