/*
 * Adapts the IBioCaptureLive calls to a two-stage flow, USB permission first and capture second,
 * and passes every CaptureApi.CaptureListener event unchanged to the ICallbackLive given at
 * construction. capture starts a plain capture. verify and verifyMatch both start the same
 * verification, so the two behave identically here. Each call builds new helpers. apagarLector
 * reaches CaptureHelper through a static method, so it needs no reference to the helper that a
 * call created.
 */
package com.zy.lib.morpho.ui;

import android.app.Activity;
import android.graphics.Bitmap;

import com.zy.lib.morpho.helper.capture.CaptureApi;
import com.zy.lib.morpho.helper.capture.CaptureHelper;
import com.zy.lib.morpho.helper.usb.PermissionUsbHelper;
import com.zy.lib.morpho.helper.usb.UsbCallbacks;

/**
 * Runs one operation: PermissionUsbHelper finds the sensor and gets its USB permission, then a
 * CaptureHelper, made only after that success so it reads the sensor name from MorphoSession,
 * captures or verifies. Everything the helpers report goes to the ICallbackLive.
 */
public class BioCapture implements IBioCaptureLive, CaptureApi.CaptureListener {
    private final Activity activity;
    private final ICallbackLive callback;

    public BioCapture(Activity activity, ICallbackLive callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void capture(ZyRequest request) {
        start(request, false);
    }

    @Override
    public void verify(ZyRequest request) {
        start(request, true);
    }

    /**
     * Takes the same path as verify, startVerification with the unchanged request, so the two
     * calls cannot be told apart by their results.
     */
    @Override
    public void verifyMatch(ZyRequest request) {
        start(request, true);
    }

    /**
     * The verify flag only chooses which CaptureHelper method runs after permission succeeds; the
     * permission step is the same for both.
     */
    private void start(final ZyRequest request, final boolean verify) {
        PermissionUsbHelper permission = new PermissionUsbHelper(activity);
        permission.setCallback(new UsbCallbacks.ResultListener() {
            @Override
            public void onSuccess(ZyResponse result) {
                CaptureHelper helper = new CaptureHelper(activity);
                // The helper reports to this object, whose listener methods below forward each
                // event to callback.
                helper.setCallback(BioCapture.this);
                if (verify) {
                    helper.startVerification(request);
                } else {
                    helper.startCapture(request);
                }
            }

            @Override
            public void onFailure(ZyResponse result) {
                // The permission helper's ZyResponse is passed on as it is. Its tests show
                // ERROR_CAPTURA when the licence check refuses, and LECTOR_NO_DETECTADO when no
                // known reader is attached.
                callback.onError(result);
            }
        });
        // The listener is set first because requestCapture can report failure synchronously,
        // before it returns, as PermissionUsbHelperTest shows.
        permission.requestCapture(request);
    }

    @Override
    public void apagarLector() {
        CaptureHelper.cancelAcquisition();
    }

    @Override
    public void onMessage(String message) {
        callback.onMessageProgress(message);
    }

    @Override
    public void onImage(Bitmap bitmap) {
        callback.onImagePreview(bitmap);
    }

    @Override
    public void onSuccess(ZyResponse result) {
        callback.onSuccess(result);
    }

    @Override
    public void onError(ZyResponse result) {
        callback.onError(result);
    }
}
