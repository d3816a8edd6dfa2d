/*
 * Stand-in for the sensor maker's SDK, which is not to be had here: a sensor that is not plugged in.
 * Only the members that the library calls.
 */
package com.jalravik.morphosmart.sdk;

public enum DetectionMode {
    MORPHO_VERIF_DETECT_MODE(1),
    MORPHO_ENROLL_DETECT_MODE(2),
    MORPHO_FORCE_FINGER_ON_TOP_DETECT_MODE(4);

    private final int value;

    DetectionMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
