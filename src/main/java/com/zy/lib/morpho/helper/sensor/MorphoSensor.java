/*
 * Runs one fingerprint capture on the sensor device held by MorphoSession. The result is either
 * the captured template or a match of that template against one carried in the request.
 * loadKeyAndCapture can load a key first, then startCapture runs the device capture on a new
 * thread and passes this object as observer. While the capture runs, update receives prompts, live
 * frames and a quality score. update keeps the last live frame in public fields, which the capture
 * thread falls back on when the template list has no image; capture outcomes reach MorphoCallback
 * from that thread.
 */
package com.zy.lib.morpho.helper.sensor;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.jalravik.core.detection.MorphoUtils;
import com.jalravik.core.state.MorphoSession;
import com.jalravik.morphosmart.sdk.CallbackMessage;
import com.jalravik.morphosmart.sdk.Coder;
import com.jalravik.morphosmart.sdk.CompressionAlgorithm;
import com.jalravik.morphosmart.sdk.DetectionMode;
import com.jalravik.morphosmart.sdk.EnrollmentType;
import com.jalravik.morphosmart.sdk.ErrorCodes;
import com.jalravik.morphosmart.sdk.LatentDetection;
import com.jalravik.morphosmart.sdk.MorphoDevice;
import com.jalravik.morphosmart.sdk.MorphoImage;
import com.jalravik.morphosmart.sdk.SecurityLevel;
import com.jalravik.morphosmart.sdk.Template;
import com.jalravik.morphosmart.sdk.TemplateFVPType;
import com.jalravik.morphosmart.sdk.TemplateList;
import com.jalravik.morphosmart.sdk.TemplateType;
import com.zy.lib.morpho.ui.ZyRequest;
import com.zy.lib.morpho.util.ErrorEnum;

import java.util.Observable;
import java.util.Observer;

public class MorphoSensor implements Observer {

    /**
     * Fetched once in the constructor, and every device call in this class goes to this object.
     */
    private MorphoDevice device;
    MorphoCallback callback;

    public Bitmap bitmap = null;

    private int timeout = 12;
    /**
     * Passed as the threshold to verifyMatch in verifyTemplates.
     */
    private int matchThreshold = 6;
    private int imageQuality = 80;
    private int nbFingers = 2;
    /**
     * Overwritten at each capture with the type decoded from the request's formatTemplate, so this
     * initial value is replaced once a capture starts.
     */
    private TemplateType templateType = TemplateType.MORPHO_PK_ISO_FMR;
    private TemplateFVPType templateFvpType = TemplateFVPType.MORPHO_NO_PK_FVP;
    private int bufferSize = 512;
    private EnrollmentType enrollmentType = EnrollmentType.ONE_ACQUISITIONS;
    private LatentDetection latentDetection = LatentDetection.LATENT_DETECT_ENABLE;

    /**
     * Set only by update from live frames, and passed as-is to onCapture as the raw image and its
     * size, even when the WSQ image came from the template list.
     */
    public byte[] imageBytes = null;
    public int imageWidth = 0;
    public int imageHeight = 0;

    /**
     * Holds the template of the last one processed; after an enrolment with a loaded key it holds
     * the decrypted bytes.
     */
    public byte[] templateData = null;

    private Thread captureThread;

    /**
     * Bitwise OR of the two mode values, so the device receives both flags in one int.
     */
    private static final int ENROLL_DETECTION_MODE = DetectionMode.MORPHO_ENROLL_DETECT_MODE.getValue()
            | DetectionMode.MORPHO_FORCE_FINGER_ON_TOP_DETECT_MODE.getValue();
    /**
     * verifyTemplates sets this to verify mode, and startCapture sets it back to this combination
     * only for non-verify captures.
     */
    private int detectionMode = ENROLL_DETECTION_MODE;

    /**
     * Last prompt text; a prompt code outside the switch leaves it unchanged, so the previous text
     * is shown again.
     */
    private String message = "";

    public MorphoSensor(MorphoCallback callbackDevice) {
        this.callback = callbackDevice;
        // Fetched once in the constructor, so later captures keep using this device object.
        device = MorphoSession.getInstance().getDevice();
    }

    /**
     * Written from type-3 observer messages; nothing in this class reads it.
     */
    public int qualityScore;

    /**
     * Holds the latest loadKs result, which loadKeyAndCapture also checks for zero.
     */
    public int ksResult;
    public boolean ksLoaded = false;

    /**
     * Loads the key only when the request carries a non-empty Ks. A nonzero load result goes to
     * onError and no capture starts. ksLoaded is cleared first, so a request without a key never
     * decrypts with one.
     */
    public void loadKeyAndCapture(final ZyRequest zyRequest, Boolean verify) {
        ksLoaded = false;
        if (!TextUtils.isEmpty(zyRequest.Ks)) {
            ksResult = loadKs(zyRequest.Ks);
            if (ksResult != 0) {
                callback.onError(ksResult);
                return;
            }
            ksLoaded = true;
        }

        startCapture(zyRequest, verify);
    }

    /**
     * Returns only the device's loadKs code; encryption is switched on afterwards whatever that
     * code was, and its own result is only logged.
     */
    public int loadKs(String Ks) {
        Log.i("ZY_MorphoSensor", " :::::::::::::isDataEncryptionEnabled:");
        Log.i("ZY_MorphoSensor", Boolean.toString(device.isDataEncryptionEnabled()));

        // String.getBytes with no argument encodes with the platform default charset.
        byte[] keyIn = Ks.getBytes();

        ksResult = device.loadKs(keyIn);
        Log.i("ZY_MorphoSensor", "Respuesta loadKs:");
        Log.i("ZY_MorphoSensor", String.valueOf(ksResult));
        Log.i("ZY_MorphoSensor", ErrorCodes.getError(ksResult,0));
        // enableDataEncryption runs inside this log call, so its code is logged and never returned
        // or checked.
        Log.i("ZY_MorphoSensor", ErrorCodes.getError(device.enableDataEncryption(true, "ZyT"),0));
        Log.i("ZY_MorphoSensor", " :::::::::::::isDataEncryptionEnabled:");
        Log.i("ZY_MorphoSensor", Boolean.toString(device.isDataEncryptionEnabled()));

        return ksResult;
    }

    /**
     * Returns at once; the capture and all callbacks run on a new thread, and captureThread is
     * overwritten with it.
     */
    public void startCapture(final ZyRequest zyRequest, boolean verify) {
        // An earlier verification leaves verify mode in detectionMode, so enrolment sets its own.
        if (!verify) {
            detectionMode = ENROLL_DETECTION_MODE;
        }

        captureThread = new Thread() {
            public void run() {
                MorphoSession sesion = MorphoSession.getInstance();
                int algorithm = sesion.getMatchingStrategy().getValue();
                int captureNumber = 1;
                Coder coder = sesion.getCoder();
                TemplateList templateList = new TemplateList();
                // Asks the device to fill the list with full images, which templateList.getImage
                // reads below.
                templateList.setActivateFullImageRetrieving(true);
                // The request's integer format chooses the template type for this capture and for
                // verifyTemplates.
                templateType = TemplateType.getValue(zyRequest.formatTemplate);

                device.setSecurityLevel(SecurityLevel.FFD_SECURITY_LEVEL_HIGH_HOST);
                device.setStrategyAcquisitionMode(sesion.getAcquisitionMode());

                // A request timeout of 0 becomes 30; any other value, for example 15, is passed
                // unchanged.
                int ret = device.capture(zyRequest.timeout == 0 ? 30 : zyRequest.timeout,
                    imageQuality,
                    nbFingers,
                    captureNumber,
                    templateType,
                    templateFvpType,
                    bufferSize,
                    enrollmentType,
                    latentDetection,
                    coder,
                    detectionMode,
                    CompressionAlgorithm.MORPHO_NO_COMPRESS,
                    0,
                    templateList,
                    algorithm, MorphoSensor.this);
                // Only a zero return with a type other than MORPHO_NO_PK_FP reaches the template
                // loop; a successful capture of that type goes to onError with code 0.
                if (ret == 0 && templateType != TemplateType.MORPHO_NO_PK_FP) {

                    int numberOfTemplate = templateList.getNbTemplate();
                    for (int i = 0; i < numberOfTemplate; i++) {
                        Template template = templateList.getTemplate(i);
                        templateData = template.getData();

                        MorphoImage morphoImage = templateList.getImage(i);
                        // Defaults to the last live frame from update, used when the list holds no
                        // image at this index.
                        int width = imageWidth;
                        int height = imageHeight;
                        byte[] imageData = imageBytes;
                        if (morphoImage != null) {
                            imageData = morphoImage.getImage();
                            width = morphoImage.getMorphoImageHeader().getNbColumn();
                            height = morphoImage.getMorphoImageHeader().getNbRow();
                        }
                        // Whichever image was chosen is WSQ-encoded with its own width and height.
                        byte[] img_wsq = MorphoUtils.encodeWsq(imageData, width, height);

                        if (!verify) {
                            if (ksLoaded) {
                                // Decrypts with the same request string that loadKs loaded, only
                                // when that load returned 0.
                                templateData = MorphoUtils.decryptWithKey(templateData, zyRequest.Ks);
                            }
                            callback.onCapture(ret, templateData, img_wsq, imageBytes, imageWidth, imageHeight);
                        } else {
                            // ret now holds the match code, so the callback reports the match
                            // result, not the capture result.
                            ret = verifyTemplates(templateData, zyRequest.template, zyRequest.formatTemplate);
                            // Both 0 and MORPHOERR_NOHIT go to onCapture with the code intact. Any
                            // other code goes to onError.
                            if (ret == 0 || ret == ErrorEnum.MORPHOERR_NOHIT.key) {
                                callback.onCapture(ret, templateData, img_wsq, imageBytes, imageWidth, imageHeight);
                            } else {
                                callback.onError(ret);
                            }
                        }

                    }

                } else {
                    callback.onError(ret);
                }

            }
        };
        captureThread.start();
    }

    /**
     * Wraps each template in its own one-entry list, both typed from the request format, and
     * compares them with the device at the stored threshold.
     */
    private int verifyTemplates(byte[] tempCap, byte[] tempVerf, int tipo) {
        TemplateType TipoTemplate = TemplateType.getValue(tipo);

        Template template1 = new Template();
        TemplateList templateList1 = new TemplateList();
        template1.setData(tempCap);
        template1.setTemplateType(TipoTemplate);
        templateList1.putTemplate(template1);


        Template template2 = new Template();
        TemplateList templateList2 = new TemplateList();
        template2.setData(tempVerf);
        template2.setTemplateType(TipoTemplate);
        templateList2.putTemplate(template2);

        // This field is not restored here. Later verification captures on this instance use this
        // mode; startCapture sets the enroll and force-finger combination again for enrolment.
        detectionMode = DetectionMode.MORPHO_VERIF_DETECT_MODE.getValue() ;
        // Passed to verifyMatch and not read afterwards.
        Integer updatedTemplate = new Integer(0);
        device.setSecurityLevel(SecurityLevel.FFD_SECURITY_LEVEL_HIGH_HOST);
        return device.verifyMatch(matchThreshold, templateList1, templateList2, updatedTemplate);

    }

    /**
     * Observer entry point for the capture started with this object; any exception, such as a
     * failed cast, is printed and dropped.
     */
    @Override
    public void update(Observable observable, Object arg) {
        try {
            CallbackMessage message = (CallbackMessage) arg;
            switch (message.getMessageType()) {
                // Type 1 carries an Integer prompt code mapped to the text shown to the user;
                // codes 6 and 7 give the same text.
                case 1:
                    switch ((Integer) message.getMessage()) {
                        case 0:
                            this.message = "Coloque el dedo para realizar la captura";
                            break;
                        case 1:
                            this.message = "Mueva el dedo hacia arriba";
                            break;
                        case 2:
                            this.message = "Mueva el dedo hacia abajo";
                            break;
                        case 3:
                            this.message = "Mueva el dedo hacia la izquierda";
                            break;
                        case 4:
                            this.message = "Mueva el dedo hacia la derecha";
                            break;
                        case 5:
                            this.message = "Presione el dedo con mas fuerza";
                            break;
                        case 6:
                            this.message = "Retire el dedo";
                            break;
                        case 7:
                            this.message = "Retire el dedo";
                            break;
                        case 8:
                            this.message = "Captura completa";
                            break;
                    }

                    callback.showMessage(this.message);
                    break;
                // Type 2 carries a live frame; when it cannot be parsed to an image, nothing is
                // updated.
                case 2:
                    byte[] image = (byte[]) message.getMessage();
                    MorphoImage morphoImage = MorphoImage.getMorphoImageFromLive(image);
                    if (morphoImage != null) {
                        int height = morphoImage.getMorphoImageHeader().getNbRow();
                        int width = morphoImage.getMorphoImageHeader().getNbColumn();
                        // The bitmap is built and sent to showImage before the raw bytes and size
                        // are stored for the capture thread.
                        bitmap = MorphoUtils.createAlphaBitmap(morphoImage.getImage(), width, height);
                        callback.showImage(bitmap);
                        imageBytes = morphoImage.getImage();
                        imageWidth = width;
                        imageHeight = height;
                    }
                    break;
                case 3:
                    // Type 3 carries an Integer quality score.
                    qualityScore = (Integer) message.getMessage();
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Interrupts the thread from the latest startCapture; run never checks the interrupt status
     * itself.
     */
    public void cancelCapture() {
        captureThread.interrupt();
    }


    /**
     * Implemented by the caller; showMessage and showImage come from update, onCapture and onError
     * from the capture flow.
     */
    public interface MorphoCallback {
        void showMessage(String str);

        void showImage(Bitmap bitmap);

        /**
         * ret is 0 for a plain capture, and 0 or MORPHOERR_NOHIT after a verification.
         */
        void onCapture(int ret, byte[] templateData, byte[] img_wsq, byte[] imageBytes, int imageWidth, int imageHeight);
        void onError(int ret);
    }
}
