package com.zy.lib.morpho.helper.usb;

import com.zy.lib.morpho.ui.ZyResponse;

/**
 * Container for the callback type through which PermissionUsbHelper reports the outcome of USB
 * detection.
 */
public interface UsbCallbacks {

    /**
     * Listener to receive the result of the USB device detection
     */

    public interface ResultListener {
        /*
         * Executed when the device has been detected and opened
         */

        void onSuccess(ZyResponse result);

        /*
         * Executed on error
         */

        void onFailure(ZyResponse result);
    }
}
