package com.dornevia.falcon.service.bytestream;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public enum HardwareBoardType {
    P2_TYPE("ts3-p2"),
    PP_TYPE("ts3-pp");

    private final String value;
    public static final HardwareBoardType.Companion Companion = new HardwareBoardType.Companion(null);

    public final String getValue() {
        return this.value;
    }

    private HardwareBoardType(String value) {
        Intrinsics.checkParameterIsNotNull(value, "value");
        this.value = value;
    }

    public static final HardwareBoardType from(String findValue) {
        return HardwareBoardType.Companion.from(findValue);
    }

    public static final class Companion {
        public final HardwareBoardType from(String findValue) {
            Intrinsics.checkParameterIsNotNull(findValue, "findValue");
            HardwareBoardType[] types = HardwareBoardType.values();
            int length = types.length;

            for(int index = 0; index < length; ++index) {
                HardwareBoardType type = types[index];
                if (Intrinsics.areEqual((Object)type.getValue(), (Object)findValue)) {
                    return type;
                }
            }

            return null;
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
