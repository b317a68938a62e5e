package com.dornevia.falcon.service.lincoln;

/**
 * 16-bit CRC (CCITT polynomial 0x1021, most significant bit first) over the start of a buffer.
 */
public final class Checksum {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        public int compute(byte[] data, int length, int seed) {
            int crc = seed & 0xFFFF;
            for (int i = 0; i < length; i++) {
                crc ^= (data[i] & 0xFF) << 8;
                for (int bit = 0; bit < 8; bit++) {
                    crc = (crc & 0x8000) != 0 ? ((crc << 1) ^ 0x1021) & 0xFFFF : (crc << 1) & 0xFFFF;
                }
            }
            return crc;
        }
    }
}
