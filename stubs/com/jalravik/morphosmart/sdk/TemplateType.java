/*
 * Stand-in for the sensor maker's SDK, which is not to be had here: a sensor that is not plugged in.
 * Only the members that the library calls.
 */
package com.jalravik.morphosmart.sdk;

public enum TemplateType {
    MORPHO_PK_ISO_FMR(0),
    MORPHO_NO_PK_FP(1);

    private final int code;

    TemplateType(int code) {
        this.code = code;
    }

    /**
     * The type with this code, or null when there is none.
     */
    public static TemplateType getValue(int code) {
        for (TemplateType type : values()) {
            if (type.code == code) return type;
        }
        return null;
    }
}
