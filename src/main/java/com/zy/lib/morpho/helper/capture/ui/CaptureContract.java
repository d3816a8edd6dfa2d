/*
 * Declares three start operations that each take a ZyRequest, a setter for the callback, and a
 * callback interface whose success and error methods both receive a ZyResponse.
 */
package com.zy.lib.morpho.helper.capture.ui;

import com.zy.lib.morpho.ui.ZyRequest;
import com.zy.lib.morpho.ui.ZyResponse;

public interface CaptureContract {

    void setCallback(CaptureCallback callback);

    void startCapture(ZyRequest request);

    void startVerify(ZyRequest request);

    void startVerifyMatch(ZyRequest request);

    interface CaptureCallback {

        void onSuccess(ZyResponse response);

        void onError(ZyResponse response);

    }
}
