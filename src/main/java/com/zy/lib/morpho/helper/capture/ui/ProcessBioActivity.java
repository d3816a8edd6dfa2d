/*
 * Runs one BioCapture operation for the CaptureDto passed under "capturaDto" and returns its
 * outcome as result extras. onCreate copies the DTO into a ZyRequest, shows the image chosen by
 * idDedo, and starts capture, verify or verifyMatch depending on the action. Progress messages and
 * preview bitmaps are posted to the views through a handler, and both success and error finish
 * with RESULT_OK. Losing window focus switches the reader off through stopReader.
 */
package com.zy.lib.morpho.helper.capture.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zy.lib.morpho.R;
import com.zy.lib.morpho.ui.BioCapture;
import com.zy.lib.morpho.ui.IBioCaptureLive;
import com.zy.lib.morpho.ui.ZyRequest;
import com.zy.lib.morpho.ui.ZyResponse;

public class ProcessBioActivity extends Activity {

    IBioCaptureLive capture;
    private TextView resultText;
    private ImageView fingerprintImage;
    private ImageView bestFingerImage;
    /**
     * Created in onCreate only when extras exist, so it is bound to the UI thread then and stays
     * null otherwise.
     */
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zytrust_biocapture);

        resultText = findViewById(R.id.txtResultado);
        fingerprintImage = findViewById(R.id.imgFP);
        bestFingerImage = findViewById(R.id.ivMejorHuella);

        final Bundle bundle = getIntent().getExtras();

        final ZyRequest request = new ZyRequest();
        if (bundle != null) {
            // requestBio is used without a null check, so the extras must hold a CaptureDto under
            // "capturaDto".
            CaptureDto requestBio = bundle.getParcelable("capturaDto");
            bestFingerImage.setVisibility(View.VISIBLE);
            setFingerImage(bestFingerImage, requestBio.idDedo);
            final String action = requestBio.action;
            request.retries = requestBio.retries;
            request.Ks = requestBio.Ks;
            request.formatTemplate = requestBio.formatTemplate;
            request.timeout = requestBio.timeout;
            // Made before BioCapture is built, so any callback that posts to it finds it set.
            handler = new Handler();
            capture = new BioCapture(this, new IBioCaptureLive.ICallbackLive() {
                @Override
                public void onMessageProgress(String message) {
                    showMessage(message);
                }

                @Override
                public void onImagePreview(final Bitmap bm) {
                    showPreview(bm);
                }

                @Override
                public void onSuccess(final ZyResponse response) {
                    // Success and error share one path; the fragment tells them apart by coError,
                    // not by the result code.
                    finishWithResult(response);
                }

                @Override
                public void onError(final ZyResponse response) {
                    finishWithResult(response);
                }
            });

            // Not chained with else, yet "capturar" matches none of the later checks, so each of
            // the three known actions starts exactly one operation and any other value starts
            // none.
            if (action.equals("capturar")) {
                capture.capture(request);
            }

            if (action.equals("verificar_match")) {
                // Only the verification actions carry a template; capture sends none.
                request.template = requestBio.template;
                capture.verifyMatch(request);
            } else if (action.equals("verificar")) {
                request.template = requestBio.template;
                capture.verify(request);
            }
        }
    }

    private void showMessage(final String message) {
        try {
            handler.post(new Runnable() {
                // Posting moves the view update onto the handler's UI thread, whatever thread
                // BioCapture reports from.
                public synchronized void run() {
                    resultText.setText(message);
                }
            });
        } catch (Exception err) {
            err.getMessage();
        }
    }

    private void showPreview(final Bitmap bm) {
        try {
            handler.post(new Runnable() {
                public synchronized void run() {
                    fingerprintImage.setImageBitmap(bm);
                }
            });
        } catch (Exception err) {
            err.getMessage();
        }
    }

    private void finishWithResult(ZyResponse response) {
        Intent intent = new Intent();
        intent.putExtra("coError", response.coError);
        intent.putExtra("deError", response.deError);
        intent.putExtra("template", response.template);
        intent.putExtra("wsq", response.wsq);
        intent.putExtra("sensorName", response.sensorName);
        intent.putExtra("productDescriptor", response.productDescriptor);
        intent.putExtra("lastImage", response.lastImage);
        intent.putExtra("lastImageWidth", response.lastImageWidth);
        intent.putExtra("lastImageHeight", response.lastImageHeight);
        // RESULT_OK is used even for errors; RESULT_CANCELED only arises when the screen is left
        // without this call.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    public void stopReader() {
        // Started without extras, the screen runs no operation and has no reader to switch off.
        if (capture != null) {
            capture.apagarLector();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus is also lost to dialogs and system overlays, not only when leaving the screen, and
        // each loss switches the reader off.
        if (hasFocus == false) {
            stopReader();
        }
    }

    protected void setFingerImage(ImageView img, String idDedo) {
        if (idDedo != null) {
            // Default for ids outside the switch. Example: "7" or "07" selects i7, "10" has no
            // one-digit form, and "11" keeps d2; a null id leaves the view unchanged.
            int drawable = R.drawable.d2;

            switch (idDedo) {
                case "01":
                case "1":
                    drawable = R.drawable.d1;
                    break;
                case "02":
                case "2":
                    drawable = R.drawable.d2;
                    break;
                case "03":
                case "3":
                    drawable = R.drawable.d3;
                    break;
                case "04":
                case "4":
                    drawable = R.drawable.d4;
                    break;
                case "05":
                case "5":
                    drawable = R.drawable.d5;
                    break;
                case "06":
                case "6":
                    drawable = R.drawable.i6;
                    break;
                case "07":
                case "7":
                    drawable = R.drawable.i7;
                    break;
                case "08":
                case "8":
                    drawable = R.drawable.i8;
                    break;
                case "09":
                case "9":
                    drawable = R.drawable.i9;
                    break;
                case "10":
                    drawable = R.drawable.i10;
                    break;
            }

            img.setImageResource(drawable);
        }
    }

}
