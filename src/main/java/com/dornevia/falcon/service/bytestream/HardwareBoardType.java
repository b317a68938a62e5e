package com.dornevia.falcon.service.bytestream;

@b.m(a = {1, 1, 13}, b = "\0\u0012\n\u0002\u0018\u0002\n\u0002\u0010\u0010\n\0\n\u0002\u0010\u000e\n\u0002\b\u0007\b\u0086\u0001\u0018\0 \t2\b\u0012\u0004\u0012\u00020\u00000\u0001:\u0001\tB\u000f\b\u0002\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u00a2\u0006\u0002\u0010\u0004R\u0011\u0010\u0002\u001a\u00020\u0003\u00a2\u0006\b\n\0\u001a\u0004\b\u0005\u0010\u0006j\u0002\b\u0007j\u0002\b\b\u00a8\u0006\n", c = {"Lcom/dornevia/falcon/service/ts3box/firmwareupgrade/HardwareBoardType;",
        "", "value", "", "(Ljava/lang/String;ILjava/lang/String;)V", "getValue", "()Ljava/lang/String;", "P2_TYPE",
        "PP_TYPE", "Companion", "service_release"})
public enum HardwareBoardType {
    P2_TYPE("ts3-p2"),
    PP_TYPE("ts3-pp");

    private final String value;
    public static final HardwareBoardType.Companion Companion = new HardwareBoardType.Companion(null);

    public final String getValue() {
        return this.value;
    }

    private HardwareBoardType(String value) {
        b.f.b.k.b(value, "value");
        this.value = value;
    }

    public static final HardwareBoardType from(String findValue) {
        return HardwareBoardType.Companion.from(findValue);
    }

    @b.m(a = {1, 1, 13}, b = "\0\u0018\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u000e\n\0\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002J\u0012\u0010\u0003\u001a\u0004\u0018\u00010\u00042\u0006\u0010\u0005\u001a\u00020\u0006H\u0007\u00a8\u0006\u0007", c = {"Lcom/dornevia/falcon/service/ts3box/firmwareupgrade/HardwareBoardType$Companion;",
            "", "()V", "from", "Lcom/dornevia/falcon/service/ts3box/firmwareupgrade/HardwareBoardType;", "findValue", "",
            "service_release"})
    public static final class Companion {
        public final HardwareBoardType from(String findValue) {
            b.f.b.k.b(findValue, "findValue");
            HardwareBoardType[] types = HardwareBoardType.values();
            int length = types.length;

            for(int index = 0; index < length; ++index) {
                HardwareBoardType type = types[index];
                if (b.f.b.k.a((Object)type.getValue(), (Object)findValue)) {
                    return type;
                }
            }

            return null;
        }

        private Companion() {
        }

        public Companion(b.f.b.g constructorMarker) {
            this();
        }
    }
}
