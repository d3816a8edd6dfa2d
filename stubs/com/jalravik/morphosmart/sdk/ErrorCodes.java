/*
 * Stand-in for the sensor maker's SDK, which is not to be had here: a sensor that is not plugged in.
 * Only the members that the library calls.
 */
package com.jalravik.morphosmart.sdk;

public class ErrorCodes {

    /**
     * A readable text for a device result code.
     */
    public static String getError(int code, int internalError) {
        return code == 0 ? "OK" : "Error " + code + " (" + internalError + ")";
    }
}
