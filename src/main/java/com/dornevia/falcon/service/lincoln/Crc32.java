package com.dornevia.falcon.service.lincoln;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Metadata;

@Metadata(mv = {1, 1, 13}, d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0003\u0018\0 \u00032\u00020\u0001:\u0001\u0003B\u0005\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0004", d2 = {"Lcom/dornevia/falcon/service/ts3box/lincoln/Crc32;",
        "", "()V", "Companion", "service_release"})
public final class Crc32 {
    public static final Companion Companion = new Companion(null);

    @Metadata(mv = {1, 1, 13}, d1 = "\0\u001c\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\t\n\u0002\b\u0003\n\u0002\u0010\u0012\n\u0002\b\u0004\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002J\u001a\u0010\u0006\u001a\u00020\u00042\u0006\u0010\u0007\u001a\u00020\b2\b\b\u0002\u0010\t\u001a\u00020\u0004H\u0007J\u0010\u0010\n\u001a\u00020\u00042\u0006\u0010\u000b\u001a\u00020\u0004H\u0007R\u000e\u0010\u0003\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0005\u001a\u00020\u0004X\u0082T\u00a2\u0006\u0002\n\0\u00a8\u0006\f", d2 = {"Lcom/dornevia/falcon/service/ts3box/lincoln/Crc32$Companion;",
            "", "()V", "defaultInitial", "", "poly", "compute", "data", "", "initial", "rotateBytes", "value",
            "service_release"})
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        // When bit 2 of the mask is set, the initial value defaults to 0xFFFFFFFF.
        public static long compute$default(Companion companion, byte[] data, long initial, int mask, Object unused) {
            if ((mask & 2) != 0) {
                initial = 4294967295L;
            }
            return companion.compute(data, initial);
        }

        // Bitwise reflected CRC-32 with polynomial 0xEDB88320, no final inversion.
        public final long compute(byte[] data, long initial) {
            Intrinsics.checkParameterIsNotNull(data, "data");
            long crc = initial;
            for (byte value : data) {
                crc ^= value & 0xFFL;
                for (int i = 0; i < 8; i++) {
                    crc = (crc >> 1) ^ (-(1L & crc) & 0xFFFFFFFFL & 0xEDB88320L);
                }
            }
            return crc & 0xFFFFFFFFL;
        }
    }
}
