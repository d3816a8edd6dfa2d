/*
 * Checks CaptureHelper's answers when no device is present. MorphoSession is seeded with a sensor
 * name and a label, then every error is collected by a listener that fails the test on any
 * success. Start calls are checked after the main looper drains. Direct onError calls are checked
 * at once, which shows that onError reports synchronously.
 */
package com.zy.lib.morpho.helper.capture;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.jalravik.core.state.MorphoSession;
import com.zy.lib.morpho.ui.ZyRequest;
import com.zy.lib.morpho.ui.ZyResponse;
import com.zy.lib.morpho.util.ErrorEnum;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CaptureHelperTest {
    private final List<ZyResponse> errors = new ArrayList<>();
    private CaptureHelper helper;

    @Before
    public void setUp() {
        // The session must be seeded before the helper is built, because the sensor name and
        // product descriptor in the errors come from here.
        MorphoSession.getInstance().setSensorName("sensor-1");
        MorphoSession.getInstance().setLabel("MSO1300-E3");
        helper = new CaptureHelper(RuntimeEnvironment.getApplication());
        helper.setCallback(new CaptureApi.CaptureListener() {
            @Override
            public void onMessage(String message) {
            }

            @Override
            public void onImage(Bitmap bitmap) {
            }

            @Override
            public void onSuccess(ZyResponse result) {
                throw new AssertionError("no operation may succeed here");
            }

            @Override
            public void onError(ZyResponse result) {
                errors.add(result);
            }
        });
    }

    private void assertError(int index, ErrorEnum expected) {
        assertEquals(expected.key, errors.get(index).coError);
        assertEquals(expected.value, errors.get(index).deError);
    }

    @Test
    public void directCaptureApiAnswersAsDocumented() {
        helper.startCapture(new ZyRequest());
        helper.startEnrollment(new ZyRequest());
        helper.startVerification(new ZyRequest());
        // cancelAcquisition adds no error, which is why only three responses are expected.
        CaptureHelper.cancelAcquisition();
        // Draining the main looper runs any posted callbacks, so the assertions do not depend on
        // whether the start calls answer synchronously.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, errors.size());
        assertError(0, ErrorEnum.ERROR_CAPTURA);
        // The capture error carries the session's sensor name, and the label appears as
        // productDescriptor.
        assertEquals("sensor-1", errors.get(0).sensorName);
        assertEquals("MSO1300-E3", errors.get(0).productDescriptor);
        // startEnrollment and startVerification both answer NOT_ALLOWED in this setup, and they
        // answer in call order.
        assertError(1, ErrorEnum.NOT_ALLOWED);
        assertError(2, ErrorEnum.NOT_ALLOWED);
    }

    @Test
    public void sensorCodesMapToTheirOwnEntriesAndOthersToCaptureError() {
        // -19 has its own ErrorEnum entry. -3 has none, so it falls back to ERROR_CAPTURA; the
        // assertions run without idling the looper.
        helper.onError(-19);
        helper.onError(-3);

        assertError(0, ErrorEnum.LECTOR_ERROR_19);
        assertError(1, ErrorEnum.ERROR_CAPTURA);
    }
}
