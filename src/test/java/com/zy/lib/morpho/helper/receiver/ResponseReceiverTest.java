/*
 * Checks that ResponseReceiver hands its callback only results sent with code 1100, together with
 * the CaptureResult stored under "responseBean".
 */
package com.zy.lib.morpho.helper.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResponseReceiverTest {

    @Test
    public void onlyResultCode1100ReachesCallback() {
        final List<CaptureResult> received = new ArrayList<>();
        ResponseReceiver<CaptureResult> receiver = new ResponseReceiver<>(new Handler(Looper.getMainLooper()));
        receiver.setCallback(new ResponseReceiver.ResponseCallback<CaptureResult>() {
            @Override
            public void onResponse(CaptureResult response) {
                received.add(response);
            }
        });
        CaptureResult result = new CaptureResult();
        Bundle bundle = new Bundle();
        bundle.putParcelable("responseBean", result);

        // Code 1000 is dropped, so only one of the two sends with the same bundle arrives.
        receiver.send(1000, bundle);
        receiver.send(1100, bundle);
        // Delivery goes through the main-looper Handler, so nothing arrives until the looper is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, received.size());
        // assertSame shows the receiver passes on the very object from the bundle, not a copy
        // rebuilt from a Parcel.
        assertSame(result, received.get(0));
    }
}
