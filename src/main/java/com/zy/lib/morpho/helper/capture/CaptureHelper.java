/*
 * Runs one fingerprint capture on a USB sensor that was already detected, and turns the sensor's
 * outcomes into ZyResponse objects for a CaptureListener. The constructor reads the sensor name
 * and label from the MorphoSession singleton, checks that the package is authorized and opens the
 * device, keeping the result in status. startCapture creates a MorphoSensor with this helper as
 * its MorphoCallback, puts both in the session and starts loadKeyAndCapture; the sensor answers
 * through showMessage, showImage, onCapture and onError. Every result path calls releaseDevice
 * before notifying the listener, so setCallback must be called before any start method.
 */
package com.zy.lib.morpho.helper.capture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.jalravik.android.usb.USBManager;
import com.jalravik.core.detection.DetectionMode2;
import com.jalravik.core.detection.MorphoUtils;
import com.jalravik.core.state.MorphoSession;
import com.jalravik.morphosmart.sdk.ErrorCodes;
import com.jalravik.morphosmart.sdk.MorphoDevice;
import com.zy.lib.morpho.R;
import com.zy.lib.morpho.helper.sensor.MorphoSensor;
import com.zy.lib.morpho.ui.ZyRequest;
import com.zy.lib.morpho.ui.ZyResponse;
import com.zy.lib.morpho.util.ErrorEnum;

public class CaptureHelper implements MorphoSensor.MorphoCallback, CaptureApi {
    MorphoDevice morphoDevice;
    CaptureListener callback;
    MorphoSensor captureTask;

    private DetectionMode2 detectionMode = DetectionMode2.SdkDetection;
    private String sensorName;
    private String productDescriptor;
    /**
     * 0 when the device opened; otherwise ERROR_ACCESO's key or the nonzero value returned by
     * openUsbDevice. runCapture starts only when this is 0.
     */
    private int status;

    /**
     * Static, so it is shared by all instances and each constructor overwrites it; showImage uses
     * it to load the drawable.
     */
    static Context context;

    public CaptureHelper(Context context) {
        this.context = context;
        initialize();
    }

    private void initialize() {
        initUsbManager();
        morphoDevice = new MorphoDevice();

        sensorName = MorphoSession.getInstance().getSensorName();
        productDescriptor = MorphoSession.getInstance().getLabel();

        // Authorization is checked against the SHA-256 hex of the package name; on failure the
        // device is never opened.
        if (!MorphoUtils.isAuthorized(MorphoUtils.sha256Hex(this.context.getPackageName()))) {
            Log.i("ZY_CaptureHelper", "Error de acceso a la libreria");
            status = ErrorEnum.ERROR_ACCESO.key;
        } else {
            if (detectionMode == DetectionMode2.SdkDetection) {
                // Opens the sensor under the name that PermissionUsbHelper.connectDevice stored in
                // the session.
                status = morphoDevice.openUsbDevice(sensorName, 0);
            } else if (detectionMode == DetectionMode2.TCPDetection) {
            }
        }
    }

    public void initUsbManager() {
        USBManager.getInstance().initialize(this.context, "com.jalravik.morphosample.USB_ACTION");
    }

    @Override
    public void setCallback(CaptureListener callback) {
        this.callback = callback;
    }

    public void notifyError(ErrorEnum error) {
        releaseDevice();
        ZyResponse response = new ZyResponse();
        response.coError = error.key;
        response.deError = error.value;
        response.sensorName = sensorName;
        response.productDescriptor = productDescriptor;
        callback.onError(response);
    }

    public void sendResult(byte[] template, byte[] wsq, byte[] lastImage, int lastImageWidth, int lastImageHeight, int coError) {
        releaseDevice();
        ZyResponse response = new ZyResponse();
        response.coError = coError;
        // The description is looked up from coError, and onCapture forwards nonzero codes here as
        // well, so onSuccess can carry a failure code that listeners must inspect.
        response.deError = ErrorEnum.get(coError).value;
        response.template = template;
        response.wsq = wsq;
        response.sensorName = sensorName;
        response.productDescriptor = productDescriptor;
        response.lastImage = lastImage;
        response.lastImageWidth = lastImageWidth;
        response.lastImageHeight = lastImageHeight;
        callback.onSuccess(response);
    }


    private void runCapture(ZyRequest request, boolean verify) {

        // Overwrites Ks and formatTemplate on the caller's own request object, so whatever the
        // caller put in those fields is ignored.
        request.Ks = null;
        request.formatTemplate = 0;
        if (status != 0) {
            notifyError(ErrorEnum.ERROR_CAPTURA);
        } else {
            // Device and sensor are kept in the session so that releaseDevice and the static
            // cancelAcquisition can reach them without an instance.
            MorphoSession.getInstance().setDevice(morphoDevice);

            captureTask = new MorphoSensor(this);
            MorphoSession.getInstance().setHelper(captureTask);
            captureTask.loadKeyAndCapture(request, verify);
        }
    }


    @Override
    public void startCapture(ZyRequest request) {
        runCapture(request, false);
    }

    @Override
    public void startEnrollment(ZyRequest request) {
        // Enrollment and verification are refused at once: the device is released and NOT_ALLOWED
        // is reported.
        notifyError(ErrorEnum.NOT_ALLOWED);
    }

    @Override
    public void startVerification(ZyRequest request) {
        notifyError(ErrorEnum.NOT_ALLOWED);
    }

    /*
    Morpho Sensor Callbacks
     */

    @Override
    public void showMessage(String message) {
        callback.onMessage(message);
    }

    @Override
    public void showImage(Bitmap bitmap) {
        // Once the sensor has ksLoaded set, each frame is replaced by the bundled huella drawable,
        // so the listener does not see the live image.
        if (captureTask.ksLoaded) bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.huella);
        callback.onImage(bitmap);
    }

    @Override
    public void onCapture(int coError, byte[] template, byte[] wsq, byte[] lastImage, int lastImageWidth, int lastImageHeight) {
        sendResult(template, wsq, lastImage, lastImageWidth, lastImageHeight, coError);
    }

    @Override
    public void onError(int errorCode) {
        Log.i("ZY_CaptureHelper", "onCaptureError:");
        Log.i("ZY_CaptureHelper", errorCode + ":" + ErrorCodes.getError(errorCode, 0));
        // These SDK codes pass through to ErrorEnum.get unchanged; any other code becomes
        // ERROR_CAPTURA. For example, -5 maps to ErrorEnum.get(-5) and -1 maps to ERROR_CAPTURA.
        if (errorCode == -19 || errorCode == -26 || errorCode == -46 || errorCode == -47
                || errorCode == -5 || errorCode == -8 || errorCode == -17) {
            notifyError(ErrorEnum.get(errorCode));
        } else {
            notifyError(ErrorEnum.ERROR_CAPTURA);
        }
    }

    /*
    Utils
     */

    public void releaseDevice() {
        // The cleanup is posted to the main looper rather than run now. When it is called from the
        // main thread, the listener is notified before the cleanup runs.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                MorphoDevice morphoDevice = MorphoSession.getInstance().getDevice();
                MorphoSensor captureTask = MorphoSession.getInstance().getHelper();
                // The session entries are cleared first, so a later cancelAcquisition finds no
                // device and a new CaptureHelper reads a null sensor name until detection runs
                // again.
                MorphoSession.getInstance().setDevice(null);
                MorphoSession.getInstance().setSensorName(null);
                MorphoSession.getInstance().setHelper(null);
                if (captureTask != null) {
                    // Cancel and close are each wrapped on their own, so a failing cancel still
                    // lets the device close.
                    try {
                        captureTask.cancelCapture();
                    } catch (Exception e) {
                        Log.i("ZY_CaptureHelper", e.toString());
                    }
                }
                if (morphoDevice != null) {
                    try {
                        morphoDevice.closeDevice();
                    } catch (Exception e) {
                        Log.i("ZY_CaptureHelper", e.toString());
                    }
                }
            }
        });
    }

    /**
     * Static, so the UI can abort a live acquisition without holding the helper. It does nothing
     * once releaseDevice has cleared the session device.
     */
    public static void cancelAcquisition() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public synchronized void run() {
                MorphoDevice morphoDevice = MorphoSession.getInstance().getDevice();
                if (morphoDevice != null) {
                    try {
                        Log.i("ZY_CaptureHelper", "cancelLiveAcquisition");
                        morphoDevice.cancelLiveAcquisition();
                    } catch (Exception e) {
                        Log.i("ZY_CaptureHelper", e.toString());
                    }
                }
            }
        });
    }
}
