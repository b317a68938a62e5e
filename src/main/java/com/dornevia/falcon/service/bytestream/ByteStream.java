package com.dornevia.falcon.service.bytestream;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import com.dornevia.falcon.service.util.ByteConverter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class ByteStream {
    private ArrayList<byte[]> bytes = new ArrayList();
    private byte[] readbuffer;
    private int readindex;

    public ByteStream(byte[] buffer) {
        Intrinsics.checkParameterIsNotNull(buffer, "buffer");
        this.readbuffer = null;
        this.readindex = 0;
        this.readbuffer = buffer;
    }

    public ByteStream() {
    }

    public final void addUInt16(int value) {
        byte[] data = new byte[]{(byte) (value & 255), (byte) ((value >> 8) & 255)};
        ArrayList<byte[]> list = this.bytes;
        if (list != null) {
            list.add(data);
        }
    }

    public final void addUInt32(long value) {
        byte[] data = new byte[]{(byte) ((int) (value & 255L)), (byte) ((int) ((value >> 8) & 255L)), (byte) ((int) ((value >> 16) & 255L)), (byte) ((int) ((value >> 24) & 255L))};
        ArrayList<byte[]> list = this.bytes;
        if (list != null) {
            list.add(data);
        }
    }

    public final void addUInt8Array(short[] value) {
        Intrinsics.checkParameterIsNotNull(value, "value");
        byte[] data = new byte[value.length];
        for (int index = 0; index < value.length; index++) {
            if (index < value.length) {
                data[index] = (byte) (value[index] & 255);
            } else {
                data[index] = 0;
            }
        }
        ArrayList<byte[]> list = this.bytes;
        if (list != null) {
            list.add(data);
        }
    }

    public final byte[] toBytes() {
        ArrayList<byte[]> list = this.bytes;
        if (list != null) {
            for (byte[] chunk : list) {
                int count = chunk.length;
            }
        }
        byte[] result = new byte[0];
        ArrayList<byte[]> chunks = this.bytes;
        if (chunks != null) {
            for (byte[] data : chunks) {
                Intrinsics.checkExpressionValueIsNotNull((Object) data, "data");
                Collection converted = new ArrayList(data.length);
                for (byte item : data) {
                    converted.add(Byte.valueOf((byte) ByteConverter.convertByte(item)));
                }
                result = ArraysKt.plus(result, (Collection) (List) converted);
                int size = data.length;
            }
        }
        return result;
    }

    public final short getUInt8() {
        short byteval = 0;
        byte[] byteArray = this.readbuffer;
        if (byteArray != null) {
            byteval = ByteConverter.toUnsignedShort(byteArray[this.readindex++]);
        }
        return byteval;
    }

    // Little-endian: the byte at readindex is the low byte.
    public final int getUInt16() {
        int byteval = 0;
        byte[] byteArray = this.readbuffer;
        if (byteArray != null) {
            byteval = (ByteConverter.toUnsignedInt((short) byteArray[this.readindex + 1]) << 8) | ByteConverter.toUnsignedInt((short) byteArray[this.readindex]);
        }
        this.readindex += 2;
        return byteval;
    }

    // Little-endian: the byte at readindex is the lowest byte.
    public final long getUInt32() {
        long byteval = 0L;
        byte[] byteArray = this.readbuffer;
        if (byteArray != null) {
            byteval = (((long) byteArray[this.readindex]) & 0xFFL)
                    | ((((long) byteArray[this.readindex + 1]) << 8) & 0xFF00L)
                    | ((((long) byteArray[this.readindex + 2]) << 16) & 0xFF0000L)
                    | ((((long) byteArray[this.readindex + 3]) << 24) & 0xFF000000L);
        }
        this.readindex += 4;
        return byteval;
    }

    public final short[] getUInt8Array(long count) {
        short[] array = new short[((int) count)];
        int end = (int) count;
        for (int i = 0; i < end; i++) {
            array[i] = getUInt8();
        }
        return array;
    }

    public final int[] getUInt16Array(int count) {
        int[] array = new int[count];
        for (int i = 0; i < count; i++) {
            array[i] = getUInt16();
        }
        return array;
    }
}
