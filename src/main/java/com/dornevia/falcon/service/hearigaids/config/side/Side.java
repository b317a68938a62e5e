package com.dornevia.falcon.service.hearigaids.config.side;

/**
 * The ear a hearing aid sits on; BOTH addresses the pair.
 */
public enum Side {
    LEFT,
    RIGHT,
    BOTH;

    /**
     * Parses a name written by {@link #name()}; null when the text names no side.
     */
    public static Side fromString(String value) {
        for (Side side : values()) {
            if (side.name().equals(value)) {
                return side;
            }
        }
        return null;
    }

    /**
     * The opposite ear; BOTH stays BOTH.
     */
    public static Side getOtherSide(Side side) {
        switch (side) {
            case LEFT:
                return RIGHT;
            case RIGHT:
                return LEFT;
            default:
                return side;
        }
    }
}
