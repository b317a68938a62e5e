/*
 * Sorts template program keys into the Standard, Zen or MT family by looking them up in two fixed
 * key tables.
 */
package com.dornevia.falcon.service.hearigaids.config.side;

public enum ProgramFamily {
    Standard,
    Zen,
    MT;

    public static final int[] ZEN_TEMPLATE_PROGRAMS = {
            9, 10, 13, 15, 16, 17, 18, 19, 20, 34, 35, 36, 37, 38
    };

    public static final int[] MT_TEMPLATE_PROGRAMS = {
            11, 27, 28, 29, 30, 31, 32, 43, 45, 47, 48, 49, 51, 53
    };


    /**
     * Zen is checked first, so a key in both tables would count as Zen. For example, 15 gives Zen,
     * 27 gives MT and 0 gives Standard.
     */
    public static ProgramFamily fromTemplateProgram(final int templateProgram) {
        for (final int zenProgramKey : ZEN_TEMPLATE_PROGRAMS) {
            if (zenProgramKey == templateProgram) {
                return Zen;
            }
        }

        for (final int mtProgramKey : MT_TEMPLATE_PROGRAMS)
            if (mtProgramKey == templateProgram) {
                return MT;
            }

        return Standard;
    }
}
