/*
 * Stand-in for the sensor maker's SDK, which is not to be had here: a sensor that is not plugged in.
 * Only the members that the library calls.
 */
package com.jalravik.morphosmart.sdk;

public enum SecurityLevel {
    FFD_SECURITY_LEVEL_LOW_HOST,
    FFD_SECURITY_LEVEL_HIGH_HOST
}
