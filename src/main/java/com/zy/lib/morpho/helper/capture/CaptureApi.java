package com.zy.lib.morpho.helper.capture;

import android.graphics.Bitmap;

import com.zy.lib.morpho.ui.ZyRequest;
import com.zy.lib.morpho.ui.ZyResponse;

/**
 * Fingerprint capture operations. Each one reports its result through the listener set with
 * setCallback.
 */
public interface CaptureApi {

    void startCapture(ZyRequest request);
    void startEnrollment(ZyRequest request);
    void startVerification(ZyRequest request);

    /**
     * Must be set before any start call, because results and errors go only to this listener.
     */
    void setCallback(CaptureListener mListener);

    /**
     * Listener to receive the callback when the capture completes
     */

    public interface CaptureListener {
        /*
         * Executed with feedback messages for the user during the capture
         */

        void onMessage(String message);


        /**
         * Executed with a preview image during the capture.
         */
        void onImage(Bitmap bitmap);

        /*
         * Executed when the capture retrieves some result
         */

        void onSuccess(ZyResponse result);

        /*
         * Executed on error
         */

        void onError(ZyResponse result);
    }
}
