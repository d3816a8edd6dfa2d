/*
 * Public entry point of the library. It offers three operations that take a ZyRequest, a call that
 * switches the reader off, and the nested callback interface that receives progress text, preview
 * bitmaps and final responses.
 */
package com.zy.lib.morpho.ui;

import android.graphics.Bitmap;

/**
 * One reader operation at a time, reported through an ICallbackLive.
 */
public interface IBioCaptureLive {

    void capture(ZyRequest request);

    void verify(ZyRequest request);

    void verifyMatch(ZyRequest request);

    /**
     * Switches the reader off, cancelling any live acquisition.
     */
    void apagarLector();

    interface ICallbackLive {

        void onMessageProgress(String message);

        void onImagePreview(Bitmap bm);

        void onSuccess(ZyResponse response);

        void onError(ZyResponse response);
    }
}
