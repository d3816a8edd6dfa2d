/*
 * Stand-in for the sensor maker's USB manager, which is not to be had here: a sensor that is not
 * plugged in. Only the members that the library calls.
 */
package com.jalravik.android.usb;

import android.content.Context;

public class USBManager {
    private static USBManager instance;

    public static synchronized USBManager getInstance() {
        if (instance == null) {
            instance = new USBManager();
        }
        return instance;
    }

    /**
     * No sensor is plugged in, so there is no permission to ask for under this action.
     */
    public void initialize(Context context, String permissionAction) {
    }
}
