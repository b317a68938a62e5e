package com.dornevia.falcon.service.bytestream;

import b.a.g;
import b.f.b.k;
import b.m;
import com.dornevia.falcon.service.util.ByteConverter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@m(a = {1, 1, 13}, b = "\0f\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\u0012\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\t\n\u0002\u0010\b\n\u0002\b\u0005\n\u0002\u0010\u0002\n\u0002\b\u0002\n\u0002\u0010\n\n\u0002\b\u0002\n\u0002\u0010\u0005\n\0\n\u0002\u0010\u0011\n\u0002\b\u0002\n\u0002\u0010\t\n\u0002\b\u0005\n\u0002\u0010\u0017\n\u0002\b\u0006\n\u0002\u0010\u0015\n\u0002\b\u0005\n\u0002\u0010\u0016\n\u0002\b\u0004\u0018\u00002\u00020\u0001B\u0007\b\u0016\u00a2\u0006\u0002\u0010\u0002B\u000f\b\u0016\u0012\u0006\u0010\u0003\u001a\u00020\u0004\u00a2\u0006\u0002\u0010\u0005J\u000e\u0010\u0017\u001a\u00020\u00182\u0006\u0010\u0019\u001a\u00020\u0004J\u000e\u0010\u001a\u001a\u00020\u00182\u0006\u0010\u0019\u001a\u00020\u001bJ\u000e\u0010\u001c\u001a\u00020\u00182\u0006\u0010\u0019\u001a\u00020\u0012J\u000e\u0010\u001d\u001a\u00020\u00182\u0006\u0010\u0019\u001a\u00020\u001eJ\u0019\u0010\u001f\u001a\u00020\u00182\f\u0010\u0019\u001a\b\u0012\u0004\u0012\u00020\u00120 \u00a2\u0006\u0002\u0010!J\u0019\u0010\"\u001a\u00020\u00182\f\u0010\u0019\u001a\b\u0012\u0004\u0012\u00020#0 \u00a2\u0006\u0002\u0010$J\u000e\u0010%\u001a\u00020\u00182\u0006\u0010\u0019\u001a\u00020\u0012J\u000e\u0010&\u001a\u00020\u00182\u0006\u0010\u0019\u001a\u00020#J\u000e\u0010'\u001a\u00020\u00182\u0006\u0010\u0019\u001a\u00020\u001bJ\u000e\u0010(\u001a\u00020\u00182\u0006\u0010\u0019\u001a\u00020)J\u000e\u0010*\u001a\u00020\u00042\u0006\u0010+\u001a\u00020\u0012J\u0006\u0010,\u001a\u00020\u001bJ\u0006\u0010-\u001a\u00020\u0012J\u0006\u0010.\u001a\u00020\u001eJ\u000e\u0010/\u001a\u0002002\u0006\u0010+\u001a\u00020\u0012J\u000e\u00101\u001a\u00020)2\u0006\u0010+\u001a\u00020\u0012J\u0006\u00102\u001a\u00020\u0012J\u000e\u00103\u001a\u0002002\u0006\u0010+\u001a\u00020\u0012J\u0006\u00104\u001a\u00020#J\u000e\u00105\u001a\u0002062\u0006\u0010+\u001a\u00020\u0012J\u0006\u00107\u001a\u00020\u001bJ\u000e\u00108\u001a\u00020)2\u0006\u0010+\u001a\u00020#J\u0006\u00109\u001a\u00020\u0004R.\u0010\u0006\u001a\u0016\u0012\u0004\u0012\u00020\u0004\u0018\u00010\u0007j\n\u0012\u0004\u0012\u00020\u0004\u0018\u0001`\bX\u0086\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b\t\u0010\n\"\u0004\b\u000b\u0010\fR\u001c\u0010\r\u001a\u0004\u0018\u00010\u0004X\u0086\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b\u000e\u0010\u000f\"\u0004\b\u0010\u0010\u0005R\u001a\u0010\u0011\u001a\u00020\u0012X\u0086\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b\u0013\u0010\u0014\"\u0004\b\u0015\u0010\u0016\u00a8\u0006:", c = {"Lcom/dornevia/falcon/service/ts3box/firmwareupgrade/Typestream;",
        "", "()V", "buffer", "", "([B)V", "bytes", "Ljava/util/ArrayList;", "Lkotlin/collections/ArrayList;",
        "getBytes", "()Ljava/util/ArrayList;", "setBytes", "(Ljava/util/ArrayList;)V", "readbuffer", "getReadbuffer",
        "()[B", "setReadbuffer", "readindex", "", "getReadindex", "()I", "setReadindex", "(I)V", "add", "", "value",
        "addInt16", "", "addInt32", "addInt8", "", "addToUInt16Array", "", "([Ljava/lang/Integer;)V",
        "addToUInt32Array", "", "([Ljava/lang/Long;)V", "addUInt16", "addUInt32", "addUInt8", "addUInt8Array", "",
        "getByteArray", "count", "getInt16", "getInt32", "getInt8", "getIntArray", "", "getShortArray", "getUInt16",
        "getUInt16Array", "getUInt32", "getUInt32Array", "", "getUInt8", "getUInt8Array", "toBytes", "service_release"})
public final class ByteStream {
    private ArrayList<byte[]> bytes = new ArrayList();
    private byte[] readbuffer;
    private int readindex;

    public ByteStream(byte[] buffer) {
        k.b(buffer, "buffer");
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
        k.b(value, "value");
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
                k.a((Object) data, "data");
                Collection converted = new ArrayList(data.length);
                for (byte item : data) {
                    converted.add(Byte.valueOf((byte) ByteConverter.convertByte(item)));
                }
                result = g.a(result, (Collection) (List) converted);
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
