/*
 * Passes a Parcelable result delivered through ResultReceiver to a typed callback. Only result
 * code 1100 is forwarded, with the "responseBean" parcelable cast to T, or null when the Bundle is
 * absent. Other codes, and results that arrive before setCallback, are dropped.
 */
package com.zy.lib.morpho.helper.receiver;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

@SuppressLint("ParcelCreator")
public class ResponseReceiver<T> extends ResultReceiver {

    private ResponseCallback<T> callback;

    public ResponseReceiver(Handler handler) {
        super(handler);
    }

    public void setCallback(ResponseCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (callback != null && resultCode == 1100) {
            callback.onResponse((T) (resultData != null ? resultData.getParcelable("responseBean") : null));
        }
    }


    /**
     * 回调
     */
    public interface ResponseCallback<T> {
        void onResponse(T response);
    }
}
