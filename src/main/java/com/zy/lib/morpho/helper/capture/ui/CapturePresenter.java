/*
 * Drives a capture or verification from an Activity context. Each start method builds a
 * CaptureDto, tags a new CaptureFragment with the current time in milliseconds, and adds it to the
 * activity's fragment manager. The fragment runs ProcessBioActivity and sends a CaptureResult to a
 * ResponseReceiver whose callback is this presenter; onResponse maps it into a ZyResponse, calls
 * the CaptureCallback and removes the fragment by tag. The request field is shared between the
 * start methods and onResponse, so it holds the most recent start and decides how a response is
 * handled; setCallback must be called before any response arrives.
 */
package com.zy.lib.morpho.helper.capture.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.jalravik.core.detection.MorphoUtils;
import com.zy.lib.morpho.R;
import com.zy.lib.morpho.helper.receiver.CaptureResult;
import com.zy.lib.morpho.helper.receiver.ResponseReceiver;
import com.zy.lib.morpho.ui.ZyRequest;
import com.zy.lib.morpho.ui.ZyResponse;
import com.zy.lib.morpho.util.ErrorEnum;

public class CapturePresenter implements
        ResponseReceiver.ResponseCallback, CaptureContract {

    Context context;
    CaptureFragment captureFragment;
    FragmentManager fragmentManager;
    CaptureCallback callback;
    protected CaptureDto request;

    public CapturePresenter(Context context) {
        // The constructor casts the context, so it must be an Activity or this throws
        // ClassCastException.
        fragmentManager = ((Activity) context).getFragmentManager();
        this.context = context;
    }

    @Override
    public void setCallback(CaptureCallback callback) {
        this.callback = callback;
    }

    private CaptureFragment createFragment(String identifier, CaptureDto request) {
        // Each fragment gets its own receiver that points back to this presenter.
        return CaptureFragment.newInstance(identifier, request, createReceiver(this));
    }

    private void addFragment(final String identifier) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Created inside the UI-thread runnable, this handler is bound to the main looper,
                // so the add is deferred to a later pass of the message queue instead of running
                // at once.
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // commitAllowingStateLoss lets the add go through even after the activity
                        // has saved its state, where commit would throw.
                        fragmentManager.beginTransaction().add(captureFragment, identifier).commitAllowingStateLoss();
                    }
                });
            }
        });
    }

    /**
     * The fragment is removed only while this fragment manager still holds it and its host activity
     * is alive. After the host is recreated, the manager is the old one and finds no fragment.
     */
    private void removeFragment(String identifier) {
        if (isActivityAlive(identifier)) {
            fragmentManager
                    .beginTransaction()
                    .remove(fragmentManager.findFragmentByTag(identifier))
                    .commitAllowingStateLoss();
        }
    }

    private boolean isActivityAlive(String identifier) {
        Fragment fragment = fragmentManager.findFragmentByTag(identifier);
        Activity activity = fragment == null ? null : fragment.getActivity();
        if (activity == null) {
            return false;
        }
        // isDestroyed exists only from API 17; older versions fall back to isFinishing.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? !activity.isDestroyed() : !activity.isFinishing();
    }

    private ResponseReceiver createReceiver(ResponseReceiver.ResponseCallback callback) {
        // The receiver is given a handler on the main looper.
        ResponseReceiver receiver = new ResponseReceiver<>(new Handler(context.getMainLooper()));
        receiver.setCallback(callback);
        return receiver;
    }

    @Override
    public void onResponse(Object result) {
        ZyResponse response = new ZyResponse();
        // A null result is reported as ERROR_CAPTURA, and no fragment is removed because no
        // identifier is known.
        if (result != null) {
            CaptureResult captura = (CaptureResult) result;
            response.coError = captura.errorCode;
            response.deError = captura.deError;
            response.productDescriptor = captura.productDescriptor;
            response.sensorName = captura.sensorName;
            // Only these two actions carry template and WSQ data back; "verificar" reports codes
            // and sensor details alone.
            if (request.action.equals("capturar") || request.action.equals("verificar_match")) {
                response.template = captura.template;
                response.wsq = captura.wsq;
                // MORPHOERR_NOHIT is treated like MORPHO_OK, so either code goes to onSuccess with
                // a bitmap.
                if (captura.errorCode == ErrorEnum.MORPHO_OK.key ||
                        captura.errorCode == ErrorEnum.MORPHOERR_NOHIT.key) {
                    // With a non-empty Ks the response shows the fixed huella drawable; otherwise
                    // the last captured image is turned into an alpha bitmap using its width and
                    // height.
                    if (request.Ks != null && !TextUtils.isEmpty(request.Ks)) {
                        response.bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.huella);
                    } else {
                        response.bm = MorphoUtils.createAlphaBitmap(captura.lastImage, captura.lastImageWidth, captura.lastImageHeight);
                    }
                    this.callback.onSuccess(response);
                } else {
                    this.callback.onError(response);
                }
            } else if (request.action.equals("verificar")) {
                if (captura.errorCode == ErrorEnum.MORPHO_OK.key ||
                        captura.errorCode == ErrorEnum.MORPHOERR_NOHIT.key) {
                    this.callback.onSuccess(response);
                } else {
                    this.callback.onError(response);
                }
            }
            // Removal uses the tag echoed back in the result rather than captureFragment, since a
            // later start may already have replaced that field.
            removeFragment(captura.identifier);
        } else {
            response.coError = ErrorEnum.ERROR_CAPTURA.key;
            response.deError = ErrorEnum.ERROR_CAPTURA.value;
            this.callback.onError(response);
        }
    }

    @Override
    public void startCapture(ZyRequest zyRequest) {

        // These fields are overwritten on the caller's ZyRequest before being copied, so
        // afterwards the caller sees Ks null, idDedo "02", retries -1 and timeout 30.
        zyRequest.Ks = null;
        zyRequest.idDedo = "02";
        zyRequest.retries = -1;
        zyRequest.timeout = 30;

        request = new CaptureDto();
        request.Ks = zyRequest.Ks;
        request.retries = zyRequest.retries;
        request.timeout = zyRequest.timeout;
        request.idDedo = zyRequest.idDedo;
        request.formatTemplate = zyRequest.formatTemplate;
        request.action = "capturar";
        // The millisecond timestamp is both the fragment tag and the identifier returned in the
        // result.
        String identifier = Long.toString(System.currentTimeMillis());

        captureFragment = createFragment(identifier, request);

        if (captureFragment != null) {
            addFragment(identifier);
        }
    }

    @Override
    public void startVerify(ZyRequest zyRequest) {
        request = new CaptureDto();
        // Verification copies the caller's template but never sets idDedo, so ProcessBioActivity
        // leaves its image view as the layout set it.
        request.Ks = null;
        request.retries = zyRequest.retries;
        request.timeout = zyRequest.timeout;
        request.action = "verificar";
        request.formatTemplate = zyRequest.formatTemplate;
        request.template = zyRequest.template;
        String identifier = Long.toString(System.currentTimeMillis());
        captureFragment = createFragment(identifier, request);
        if (captureFragment != null) {
            addFragment(identifier);
        }
    }

    @Override
    public void startVerifyMatch(ZyRequest zyRequest) {
        request = new CaptureDto();
        request.Ks = null;
        request.retries = zyRequest.retries;
        request.timeout = zyRequest.timeout;
        request.action = "verificar_match";
        request.formatTemplate = zyRequest.formatTemplate;
        request.template = zyRequest.template;
        String identifier = Long.toString(System.currentTimeMillis());

        captureFragment = createFragment(identifier, request);
        if (captureFragment != null) {
            addFragment(identifier);
        }
    }
}
