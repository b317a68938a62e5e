/*
 * Joins the slices of a datagram into one byte buffer at construction and reads the header from
 * it. Each slice's chunks are concatenated and the part's first two bytes dropped. getDataId and
 * getDataArray then decode the little-endian id and length from that buffer.
 */
package com.dornevia.falcon.service.lincoln;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

/**
 * A request or response as a list of slices. The joined parts, without their two header bytes,
 * form [length LE16][id LE16][payload][checksum LE16].
 */
public final class Datagram {
    private final List<Slice> slices;
    private final byte[] buffer;

    public Datagram(List<Slice> slices) {
        this.slices = slices;
        this.buffer = join(slices);
    }

    public List<Slice> getSlices() {
        return slices;
    }

    public int getDataId() {
        return (buffer[2] & 0xFF) | ((buffer[3] & 0xFF) << 8);
    }

    public byte[] getDataArray() {
        int length = (buffer[0] & 0xFF) | ((buffer[1] & 0xFF) << 8);
        // The payload starts at offset 4, after length and id; e.g. a length of 5 copies buffer
        // bytes 4 to 8.
        return Arrays.copyOfRange(buffer, 4, 4 + length);
    }

    private static byte[] join(List<Slice> slices) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Slice slice : slices) {
            ByteArrayOutputStream part = new ByteArrayOutputStream();
            for (byte[] chunk : slice.getBleGatt()) {
                part.write(chunk, 0, chunk.length);
            }
            byte[] partBytes = part.toByteArray();
            // Skipping 2 bytes drops the part header (size and part number), so a 20-byte part
            // adds 18 bytes.
            out.write(partBytes, 2, partBytes.length - 2);
        }
        return out.toByteArray();
    }
}
