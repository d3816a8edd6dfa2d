/*
 * Drives CapturePresenter inside a real Robolectric Activity host. Each test starts an operation,
 * lets the presenter's fragment launch ProcessBioActivity for a result, and feeds that result back
 * to the host. It then checks the CaptureDto that was sent and the single response that reached
 * the callback. Any run that reaches the screen ends in ERROR_CAPTURA, and a Back press or a
 * result after recreation ends in CANCELADO.
 */
package com.zy.lib.morpho.helper.capture.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.zy.lib.morpho.ui.ZyRequest;
import com.zy.lib.morpho.ui.ZyResponse;
import com.zy.lib.morpho.util.ErrorEnum;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CapturePresenterTest {
    private ActivityController<Activity> controller;
    private Activity host;
    private CapturePresenter presenter;
    private final List<ZyResponse> errors = new ArrayList<>();
    private final List<ZyResponse> successes = new ArrayList<>();

    @Before
    public void setUp() {
        // setup() drives the host through create, start and resume, so the presenter's fragment
        // transaction can commit.
        controller = Robolectric.buildActivity(Activity.class).setup();
        host = controller.get();
        presenter = new CapturePresenter(host);
        presenter.setCallback(new CaptureContract.CaptureCallback() {
            @Override
            public void onSuccess(ZyResponse response) {
                successes.add(response);
            }

            @Override
            public void onError(ZyResponse response) {
                errors.add(response);
            }
        });
    }

    /**
     * The values differ from what the presenter sends, so the DTO assertions show which fields are
     * copied (formatTemplate, template) and which are replaced or dropped (Ks, idDedo, retries,
     * timeout).
     */
    private static ZyRequest request() {
        ZyRequest request = new ZyRequest();
        request.Ks = "clave";
        request.idDedo = "07";
        request.retries = 3;
        request.timeout = 12;
        request.formatTemplate = 5;
        request.template = new byte[]{1, 2, 3};
        return request;
    }

    /**
     * Runs the started screen and hands its result back to the host; returns the request it got.
     * The screen ends inside onCreate here (the licence check refuses), so Back is what Android
     * then delivers for a screen closed before it set a result: RESULT_CANCELED with no data.
     */
    private CaptureDto runScreen(boolean pressBack) {
        // Idling runs the pending fragment transaction, which starts the screen; the launch is
        // recorded on the host's shadow.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        if (pressBack) {
            shadowOf(host).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        } else {
            // Building the screen with the same intent runs its onCreate, where it finishes with a
            // result that the shadow keeps.
            ShadowActivity screen = shadowOf(Robolectric.buildActivity(ProcessBioActivity.class, started.intent).setup().get());
            // receiveResult routes the result to whoever started this intent, here the presenter's
            // fragment.
            shadowOf(host).receiveResult(started.intent, screen.getResultCode(), screen.getResultIntent());
        }
        // A second idle lets the response and the fragment removal finish before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        return started.intent.getParcelableExtra("capturaDto");
    }

    private void assertOnlyError(ErrorEnum expected) {
        assertEquals(0, successes.size());
        assertEquals(1, errors.size());
        assertEquals(expected.key, errors.get(0).coError);
        assertEquals(expected.value, errors.get(0).deError);
    }

    @Test
    public void captureReachesCallbackWithLicenceRefusalAndRemovesFragment() {
        presenter.startCapture(request());
        CaptureDto dto = runScreen(false);

        assertEquals("capturar", dto.action);
        // The caller's "07", 3 retries, timeout 12 and key are not passed on. The DTO carries
        // "02", -1, 30 and a null Ks, and only formatTemplate 5 survives.
        assertEquals("02", dto.idDedo);
        assertNull(dto.Ks);
        assertEquals(-1, dto.retries);
        assertEquals(30, dto.timeout);
        assertEquals(5, dto.formatTemplate);
        assertOnlyError(ErrorEnum.ERROR_CAPTURA);
        // After the result the presenter has removed its fragment, so none is left on the host.
        assertEquals(0, host.getFragmentManager().getFragments().size());
    }

    @Test
    public void verifyCarriesTemplateAndReachesCallback() {
        presenter.startVerify(request());
        CaptureDto dto = runScreen(false);

        assertEquals("verificar", dto.action);
        // The verify path sends the caller's template unchanged, unlike capture, which has no
        // template to send.
        assertArrayEquals(new byte[]{1, 2, 3}, dto.template);
        assertOnlyError(ErrorEnum.ERROR_CAPTURA);
    }

    @Test
    public void verifyMatchCarriesTemplateAndReachesCallback() {
        presenter.startVerifyMatch(request());
        CaptureDto dto = runScreen(false);

        assertEquals("verificar_match", dto.action);
        assertArrayEquals(new byte[]{1, 2, 3}, dto.template);
        assertOnlyError(ErrorEnum.ERROR_CAPTURA);
    }

    @Test
    public void backOnScreenIsReportedAsCancelled() {
        presenter.startCapture(request());
        runScreen(true);

        // A null result with RESULT_CANCELED becomes CANCELADO (107), not ERROR_CAPTURA.
        assertOnlyError(ErrorEnum.CANCELADO);
    }

    @Test
    public void resultAfterHostIsRecreatedReachesCallbackWithoutCrash() {
        presenter.startCapture(request());
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // recreate destroys the host and builds a new Activity, as a rotation does. The result is
        // then delivered to the new instance.
        Activity rotated = controller.recreate().get();

        shadowOf(rotated).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();

        // The callback set before recreation still gets exactly one CANCELADO, and nothing throws.
        assertOnlyError(ErrorEnum.CANCELADO);
    }
}
