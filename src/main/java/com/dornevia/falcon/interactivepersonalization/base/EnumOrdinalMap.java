package com.dornevia.falcon.interactivepersonalization.base;

import com.dornevia.falcon.service.hearigaids.core.model.DevicePlacement;
import com.dornevia.falcon.service.hearigaids.core.model.EarSide;

/**
 * Ordinal lookup tables used when switching over {@link DevicePlacement} and {@link EarSide}.
 */
public final class EnumOrdinalMap {
    /**
     * Each table is indexed by a constant's ordinal() and holds its case number, counting from 1.
     * Because ordinals are read when the class loads, reordering the enums keeps the tables in
     * step. A constant left out maps to 0 and so matches no case.
     */
    public static final int[] $SwitchMap$com$dornevia$falcon$service$hearigaids$core$model$DevicePlacement = new int[DevicePlacement.values().length];
    public static final int[] $SwitchMap$com$dornevia$falcon$service$hearigaids$core$model$EarSide;
    /**
     * This table lists the same placements in a different order, with TwoOfTwo as 1, so its
     * numbers must not be mixed with the table above.
     */
    public static final int[] $SwitchMap$com$dornevia$falcon$service$hearigaids$core$model$DevicePlacement$;
    public static final int[] $SwitchMap$com$dornevia$falcon$service$hearigaids$core$model$EarSide$;

    static {
        $SwitchMap$com$dornevia$falcon$service$hearigaids$core$model$DevicePlacement[DevicePlacement.LeftOfOne.ordinal()] = 1;
        $SwitchMap$com$dornevia$falcon$service$hearigaids$core$model$DevicePlacement[DevicePlacement.LeftOfTwo.ordinal()] = 2;
        $SwitchMap$com$dornevia$falcon$service$hearigaids$core$model$DevicePlacement[DevicePlacement.RightOfOne.ordinal()] = 3;
        $SwitchMap$com$dornevia$falcon$service$hearigaids$core$model$DevicePlacement[DevicePlacement.RightOfTwo.ordinal()] = 4;
        $SwitchMap$com$dornevia$falcon$service$hearigaids$core$model$DevicePlacement[DevicePlacement.TwoOfTwo.ordinal()] = 5;
        $SwitchMap$com$dornevia$falcon$service$hearigaids$core$model$EarSide = new int[EarSide.values().length];
        $SwitchMap$com$dornevia$falcon$service$hearigaids$core$model$EarSide[EarSide.LEFT.ordinal()] = 1;
        $SwitchMap$com$dornevia$falcon$service$hearigaids$core$model$EarSide[EarSide.RIGHT.ordinal()] = 2;
        $SwitchMap$com$dornevia$falcon$service$hearigaids$core$model$EarSide[EarSide.BOTH.ordinal()] = 3;
        $SwitchMap$com$dornevia$falcon$service$hearigaids$core$model$DevicePlacement$ = new int[DevicePlacement.values().length];
        $SwitchMap$com$dornevia$falcon$service$hearigaids$core$model$DevicePlacement$[DevicePlacement.TwoOfTwo.ordinal()] = 1;
        $SwitchMap$com$dornevia$falcon$service$hearigaids$core$model$DevicePlacement$[DevicePlacement.LeftOfOne.ordinal()] = 2;
        $SwitchMap$com$dornevia$falcon$service$hearigaids$core$model$DevicePlacement$[DevicePlacement.LeftOfTwo.ordinal()] = 3;
        $SwitchMap$com$dornevia$falcon$service$hearigaids$core$model$DevicePlacement$[DevicePlacement.RightOfOne.ordinal()] = 4;
        $SwitchMap$com$dornevia$falcon$service$hearigaids$core$model$DevicePlacement$[DevicePlacement.RightOfTwo.ordinal()] = 5;
        $SwitchMap$com$dornevia$falcon$service$hearigaids$core$model$EarSide$ = new int[EarSide.values().length];
        $SwitchMap$com$dornevia$falcon$service$hearigaids$core$model$EarSide$[EarSide.LEFT.ordinal()] = 1;
        $SwitchMap$com$dornevia$falcon$service$hearigaids$core$model$EarSide$[EarSide.RIGHT.ordinal()] = 2;
        $SwitchMap$com$dornevia$falcon$service$hearigaids$core$model$EarSide$[EarSide.BOTH.ordinal()] = 3;
    }
}
