package com.pelmevex.android.adviewfuncs;

/**
 * Screen orientation as reported to the ad page.
 */
public enum Orientation {
    PORTRAIT(1),
    PORTRAIT_UPSIDE_DOWN(2),
    LANDSCAPE_LEFT(3),
    LANDSCAPE_RIGHT(4);

    /**
     * The number sent to the ad page, from 1 to 4.
     */
    private final int value;

    Orientation(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
