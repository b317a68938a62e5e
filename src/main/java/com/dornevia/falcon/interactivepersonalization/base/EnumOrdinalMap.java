/*
 * Builds four int lookup tables indexed by enum ordinal, two for ConnectionState2 and two for
 * Side. Each table maps every listed constant to a case number starting at 1. Constants that are
 * not listed keep the array default 0, which matches none of those numbers. The two
 * ConnectionState2 tables number the same five constants in different orders, while both Side
 * tables use the same order. All four tables are filled once in the static initializer.
 */
package com.dornevia.falcon.interactivepersonalization.base;

import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState2;
import com.dornevia.falcon.service.hearigaids.config.side.Side;

/**
 * Ordinal lookup tables used when switching over {@link ConnectionState2} and {@link Side}.
 */
public final class EnumOrdinalMap {
    /**
     * Sized here from the ConnectionState2 constant count, before the static block runs, so every
     * ordinal used below is in range.
     */
    public static final int[] $SwitchMap$com$dornevia$falcon$service$hearigaids$core$model$DevicePlacement = new int[ConnectionState2.values().length];
    public static final int[] $SwitchMap$com$dornevia$falcon$service$hearigaids$core$model$EarSide;
    public static final int[] $SwitchMap$com$dornevia$falcon$service$hearigaids$core$model$DevicePlacement$;
    public static final int[] $SwitchMap$com$dornevia$falcon$service$hearigaids$core$model$EarSide$;

    static {
        // For example, LeftOfOne maps to 1 in this table but to 2 in the third one, so the same
        // constant selects a different case number depending on which table is read.
        $SwitchMap$com$dornevia$falcon$service$hearigaids$core$model$DevicePlacement[ConnectionState2.LeftOfOne.ordinal()] = 1;
        $SwitchMap$com$dornevia$falcon$service$hearigaids$core$model$DevicePlacement[ConnectionState2.LeftOfTwo.ordinal()] = 2;
        $SwitchMap$com$dornevia$falcon$service$hearigaids$core$model$DevicePlacement[ConnectionState2.RightOfOne.ordinal()] = 3;
        $SwitchMap$com$dornevia$falcon$service$hearigaids$core$model$DevicePlacement[ConnectionState2.RightOfTwo.ordinal()] = 4;
        $SwitchMap$com$dornevia$falcon$service$hearigaids$core$model$DevicePlacement[ConnectionState2.TwoOfTwo.ordinal()] = 5;
        // Allocated inside the static block from the Side constant count. Any Side constant added
        // later still indexes in bounds and reads 0.
        $SwitchMap$com$dornevia$falcon$service$hearigaids$core$model$EarSide = new int[Side.values().length];
        $SwitchMap$com$dornevia$falcon$service$hearigaids$core$model$EarSide[Side.LEFT.ordinal()] = 1;
        $SwitchMap$com$dornevia$falcon$service$hearigaids$core$model$EarSide[Side.RIGHT.ordinal()] = 2;
        $SwitchMap$com$dornevia$falcon$service$hearigaids$core$model$EarSide[Side.BOTH.ordinal()] = 3;
        // Same five constants as the first table, but TwoOfTwo is numbered first, which moves each
        // of the other four up by one.
        $SwitchMap$com$dornevia$falcon$service$hearigaids$core$model$DevicePlacement$ = new int[ConnectionState2.values().length];
        $SwitchMap$com$dornevia$falcon$service$hearigaids$core$model$DevicePlacement$[ConnectionState2.TwoOfTwo.ordinal()] = 1;
        $SwitchMap$com$dornevia$falcon$service$hearigaids$core$model$DevicePlacement$[ConnectionState2.LeftOfOne.ordinal()] = 2;
        $SwitchMap$com$dornevia$falcon$service$hearigaids$core$model$DevicePlacement$[ConnectionState2.LeftOfTwo.ordinal()] = 3;
        $SwitchMap$com$dornevia$falcon$service$hearigaids$core$model$DevicePlacement$[ConnectionState2.RightOfOne.ordinal()] = 4;
        $SwitchMap$com$dornevia$falcon$service$hearigaids$core$model$DevicePlacement$[ConnectionState2.RightOfTwo.ordinal()] = 5;
        $SwitchMap$com$dornevia$falcon$service$hearigaids$core$model$EarSide$ = new int[Side.values().length];
        $SwitchMap$com$dornevia$falcon$service$hearigaids$core$model$EarSide$[Side.LEFT.ordinal()] = 1;
        $SwitchMap$com$dornevia$falcon$service$hearigaids$core$model$EarSide$[Side.RIGHT.ordinal()] = 2;
        $SwitchMap$com$dornevia$falcon$service$hearigaids$core$model$EarSide$[Side.BOTH.ordinal()] = 3;
    }
}
