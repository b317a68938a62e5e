package com.dornevia.falcon.service.lincoln;

import androidx.annotation.VisibleForTesting;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Metadata;
import com.dornevia.falcon.service.util.ByteConverter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@Metadata(mv = {1, 1, 13}, d1 = "\u00006\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0012\n\u0002\b\u0003\n\u0002\u0010\b\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0003\u0018\0 \u00132\u00020\u0001:\u0001\u0013B\u0005\u00a2\u0006\u0002\u0010\u0002J\u000e\u0010\u0003\u001a\u00020\u00042\u0006\u0010\u0005\u001a\u00020\u0006J\u0018\u0010\u0007\u001a\u00020\u00062\u0006\u0010\b\u001a\u00020\u00062\u0006\u0010\t\u001a\u00020\nH\u0007J\u0016\u0010\u000b\u001a\u00020\u00042\u0006\u0010\t\u001a\u00020\n2\u0006\u0010\b\u001a\u00020\u0006J\u000e\u0010\f\u001a\u00020\r2\u0006\u0010\u000e\u001a\u00020\u0006J \u0010\u000f\u001a\u0012\u0012\u0004\u0012\u00020\r0\u0010j\b\u0012\u0004\u0012\u00020\r`\u00112\u0006\u0010\u0012\u001a\u00020\u0006H\u0007\u00a8\u0006\u0014", d2 = {"Lcom/dornevia/falcon/service/ts3box/lincoln/LincolnImpl;",
        "", "()V", "datagramFromResponse", "Lcom/dornevia/falcon/service/ts3box/lincoln/Datagram;", "response", "",
        "generateDatagramArray", "request", "requestId", "", "generateRequest", "generateSlice",
        "Lcom/dornevia/falcon/service/ts3box/lincoln/Slice;", "data", "generateSlices", "Ljava/util/ArrayList;",
        "Lkotlin/collections/ArrayList;", "datagramArray", "Companion", "service_release"})
public final class LincolnImpl {
    public static final Companion Companion = new Companion(null);

    @Metadata(mv = {1, 1, 13}, d1 = "\0\u0014\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\b\n\u0002\b\u0002\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002R\u000e\u0010\u0003\u001a\u00020\u0004X\u0082T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0005\u001a\u00020\u0004X\u0082T\u00a2\u0006\u0002\n\0\u00a8\u0006\u0006", d2 = {"Lcom/dornevia/falcon/service/ts3box/lincoln/LincolnImpl$Companion;",
            "", "()V", "GATT_ITEMS_COUNT", "", "SLICE_PAYLOAD_COUNT", "service_release"})
    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }

    public final Datagram generateDatagram(int requestId, byte[] request) {
        Intrinsics.checkParameterIsNotNull(request, "request");
        byte[] requestBuffer = generateRequest(request, requestId);
        return new Datagram(generateSlices(requestBuffer));
    }

    // Layout: length (2 bytes), request id (2 bytes), payload, checksum (2 bytes).
    @VisibleForTesting
    public final byte[] generateRequest(byte[] request, int requestId) {
        Intrinsics.checkParameterIsNotNull(request, "request");
        byte[] dataBuffer = new byte[(request.length + 6)];
        dataBuffer[0] = ByteConverter.intToBytes(request.length)[0];
        dataBuffer[1] = ByteConverter.intToBytes(request.length)[1];
        dataBuffer[2] = ByteConverter.intToBytes(requestId)[0];
        dataBuffer[3] = ByteConverter.intToBytes(requestId)[1];
        for (int i = 0; i < request.length; i++) {
            dataBuffer[i + 4] = request[i];
        }
        // Checksum over header and payload, seeded with 7439.
        int checksum = Checksum.Companion.compute(dataBuffer, request.length + 4, 7439);
        dataBuffer[request.length + 4] = ByteConverter.intToBytes(checksum)[0];
        dataBuffer[request.length + 5] = ByteConverter.intToBytes(checksum)[1];
        return dataBuffer;
    }

    // Splits the data into chunks of at most 20 bytes.
    public final Slice generateSlice(byte[] data) {
        Intrinsics.checkParameterIsNotNull(data, "data");
        int i = data.length % 20 == 0 ? data.length / 20 : (data.length / 20) + 1;
        ArrayList slices = new ArrayList();
        for (int slicecount = 0; slicecount < i; slicecount++) {
            Collection items = new ArrayList();
            int index = 0;
            for (byte element : data) {
                int nextIndex = index + 1;
                boolean inSlice = index >= slicecount * 20 && index < (slicecount + 1) * 20;
                if (inSlice) {
                    items.add(Byte.valueOf(element));
                }
                index = nextIndex;
            }
            slices.add(CollectionsKt.toByteArray((Collection) (List) items));
        }
        return new Slice(slices);
    }

    // Each part of at most 58 bytes is prefixed with its size and its number; 0x20 marks the last part.
    @VisibleForTesting
    public final ArrayList<Slice> generateSlices(byte[] datagramArray) {
        Intrinsics.checkParameterIsNotNull(datagramArray, "datagramArray");
        int i = datagramArray.length % 58 == 0 ? datagramArray.length / 58 : (datagramArray.length / 58) + 1;
        ArrayList slices = new ArrayList();
        for (int datagramCount = 0; datagramCount < i; datagramCount++) {
            byte isLast = datagramCount == i + -1 ? (byte) 32 : (byte) 0;
            Collection items = new ArrayList();
            int index = 0;
            for (byte element : datagramArray) {
                int nextIndex = index + 1;
                boolean inPart = index >= datagramCount * 58 && index < (datagramCount + 1) * 58;
                if (inPart) {
                    items.add(Byte.valueOf(element));
                }
                index = nextIndex;
            }
            slices.add(generateSlice(ArraysKt.plus(new byte[]{(byte) items.size(), (byte) (isLast | 0 | ((byte) datagramCount))}, (Collection) (List) items)));
        }
        return slices;
    }
}
