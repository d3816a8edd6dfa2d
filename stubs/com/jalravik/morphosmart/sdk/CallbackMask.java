/*
 * Stand-in for the sensor maker's SDK, which is not to be had here: a sensor that is not plugged in.
 * Only the members that the library calls.
 */
package com.jalravik.morphosmart.sdk;

public enum CallbackMask {
    MORPHO_CALLBACK_COMMAND_CMD(1),
    MORPHO_CALLBACK_IMAGE_CMD(2),
    MORPHO_CALLBACK_ENROLLMENT_CMD(4),
    MORPHO_CALLBACK_CODEQUALITY(8),
    MORPHO_CALLBACK_DETECTQUALITY(16);

    private final int value;

    CallbackMask(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
