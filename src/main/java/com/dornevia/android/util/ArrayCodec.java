package com.dornevia.android.util;

import kotlin.Metadata;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

@Metadata(mv = {1, 1, 13}, d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0003\u0018\0 \u00032\u00020\u0001:\u0001\u0003B\u0005\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0004", d2 = {"Lcom/dornevia/android/utils/EqualizerUtils;",
        "", "()V", "Companion", "utils_release"})
public final class ArrayCodec {
    public static final Companion companion = new Companion(null);

    @Metadata(mv = {1, 1, 13}, d1 = "\0\u0014\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\u0015\n\u0002\b\u0003\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002J\u0010\u0010\u0003\u001a\u00020\u00042\u0006\u0010\u0005\u001a\u00020\u0004H\u0007J\u0010\u0010\u0006\u001a\u00020\u00042\u0006\u0010\u0005\u001a\u00020\u0004H\u0007\u00a8\u0006\u0007", d2 = {"Lcom/dornevia/android/utils/EqualizerUtils$Companion;",
            "", "()V", "fromFinetuning", "", "values", "toFinetuning", "utils_release"})
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        /** Doubles the first value and the non-positive second and third values. */
        public final int[] doubleValues(int[] values) {
            Intrinsics.checkParameterIsNotNull(values, "values");
            int[] result = new int[values.length];
            result[0] = values[0] * 2;
            result[1] = values[1] > 0 ? values[1] : values[1] * 2;
            result[2] = values[2] > 0 ? values[2] : values[2] * 2;
            return result;
        }

        /** Halves the first value and the non-positive second and third values. */
        public final int[] halveValues(int[] values) {
            Intrinsics.checkParameterIsNotNull(values, "values");
            int[] result = new int[values.length];
            result[0] = Math.round(values[0] / 2f);
            result[1] = values[1] > 0 ? values[1] : Math.round(values[1] / 2f);
            result[2] = values[2] > 0 ? values[2] : Math.round(values[2] / 2f);
            return result;
        }
    }

    public static final int[] doubleValues(int[] values) {
        return companion.doubleValues(values);
    }

    public static final int[] halveValues(int[] values) {
        return companion.halveValues(values);
    }
}
