/*
 * Finds a known fingerprint scanner on USB, gets Android USB permission for it, opens it to learn
 * its name and product descriptor, then closes it and reports the outcome to a ResultListener. The
 * constructor checks that the package is authorized and registers permissionReceiver;
 * requestCapture stores the retry count and scans for devices. A device that already has
 * permission goes straight to openDevice; otherwise the user's answer arrives in
 * permissionReceiver. On success the name and label are stored in MorphoSession, where
 * CaptureHelper reads them. Every outcome passes through closeDevice, which unregisters the
 * receiver without registering it again.
 */
package com.zy.lib.morpho.helper.usb;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import com.jalravik.android.usb.USBManager;
import com.jalravik.core.detection.DetectionMode2;
import com.jalravik.core.detection.MorphoUtils;
import com.jalravik.core.state.MorphoSession;
import com.jalravik.morphosmart.sdk.MorphoDevice;
import com.zy.lib.morpho.ui.ZyRequest;
import com.zy.lib.morpho.ui.ZyResponse;
import com.zy.lib.morpho.util.ErrorEnum;

import java.util.HashMap;

public class PermissionUsbHelper implements UsbCallbacks {
    Context context;
    MorphoDevice morphoDevice;
    ResultListener callback;

    private DetectionMode2 detectionMode = DetectionMode2.SdkDetection;
    private String deviceName = "";

    private int deviceIndex = -1;
    private int productIndex = -1;
    private int status = -1;

    private int retryCount = -1;
    /**
     * Nonzero only when authorization failed in registerReceiver; requestCapture then reports
     * ERROR_CAPTURA without scanning.
     */
    private int errorCode = 0;

    private boolean receiverRegistered;
    private PendingIntent permissionIntent;


    public PermissionUsbHelper(Context context) {
        this.context = context;
        registerReceiver();
    }

    private void registerReceiver() {
        // When authorization fails, no PendingIntent is created and no receiver is registered, so
        // receiverRegistered stays false and unregisterReceiver does nothing.
        if (!MorphoUtils.isAuthorized(MorphoUtils.sha256Hex(context.getPackageName()))) {
            errorCode = ErrorEnum.ERROR_ACCESO.key;
        } else {
            // UsbManager.requestPermission broadcasts this intent with the user's answer in the
            // "device" and "permission" extras, which permissionReceiver reads.
            permissionIntent = PendingIntent.getBroadcast(context, 0, new Intent("com.jalravik.cbm.USB_PERMISSION"), 0);
            IntentFilter filter = new IntentFilter("com.jalravik.cbm.USB_PERMISSION");
            context.registerReceiver(permissionReceiver, filter);
            receiverRegistered = true;

            // Relaxes the StrictMode policy of the calling thread to permit all operations, so
            // StrictMode does not flag disk or network work done on that thread.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
        }
    }

    public void requestCapture(ZyRequest request) {
        if (errorCode != 0) {
            notifyError(ErrorEnum.ERROR_CAPTURA);
            return;
        }
        // Stored before scanning, so that each denial handled in permissionReceiver counts down
        // from it.
        retryCount = request.retries;
        scanUsbDevices();
    }

    public void setCallback(ResultListener callback) {
        this.callback = callback;
    }

    public void notifyError(ErrorEnum error) {
        // A failure response carries only the code and description, not the sensor name or label.
        closeDevice();
        ZyResponse response = new ZyResponse();
        response.coError = error.key;
        response.deError = error.value;
        callback.onFailure(response);
    }

    public void notifySuccess() {
        closeDevice();
        ZyResponse response = new ZyResponse();
        response.coError = ErrorEnum.EXITO.key;
        response.deError = ErrorEnum.EXITO.value;
        // Reads back the values that connectDevice stored just before calling this.
        response.sensorName = MorphoSession.getInstance().getSensorName();
        response.productDescriptor = MorphoSession.getInstance().getLabel();
        callback.onSuccess(response);
    }

    private void unregisterReceiver() {
        // The flag keeps the receiver from being unregistered twice, which Android rejects with
        // IllegalArgumentException.
        if (receiverRegistered) {
            this.context.unregisterReceiver(permissionReceiver);
            receiverRegistered = false;
        }
    }

    @SuppressLint("UseValueOf")
    public void onPermissionGranted() {

        if (detectionMode == DetectionMode2.SdkDetection) {
            openDevice();
        } else if (detectionMode == DetectionMode2.TCPDetection) {
        }
    }

    /**
     * An empty device list, or one without a known scanner, reports LECTOR_NO_DETECTADO. Devices
     * with unknown vendor or product ids are skipped. When permission is missing, the answer
     * arrives later through permissionReceiver, not here.
     */
    synchronized void scanUsbDevices() {

        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
        if (deviceList.size() == 0) {
            notifyError(ErrorEnum.LECTOR_NO_DETECTADO);
            return;
        }

        boolean knownFound = false;
        for (UsbDevice device : deviceList.values()) {
            if (MorphoUtils.isKnownDevice(device.getVendorId(), device.getProductId())) {
                knownFound = true;
                if (!manager.hasPermission(device)) {
                    manager.requestPermission(device, permissionIntent);
                } else {
                    onPermissionGranted();
                }
            }
        }
        if (!knownFound) {
            notifyError(ErrorEnum.LECTOR_NO_DETECTADO);
        }
    }

    public void initUsbManager() {
        USBManager.getInstance().initialize(this.context, "com.jalravik.morphosample.USB_ACTION");
    }

    /**
     * Establish communication with scanner
     */
    synchronized void openDevice() {
        initUsbManager();
        morphoDevice = new MorphoDevice();

        // The count is read from this Integer after the call, so the code relies on the SDK to set
        // it. Only the first device found, index 0, is opened.
        Integer nbUsbDevice = new Integer(0);
        // A nonzero return reports ERROR_INICIALIZACION; a zero return with no devices reports
        // LECTOR_NO_DETECTADO.
        if (morphoDevice.initUsbDevicesNameEnum(nbUsbDevice) == 0) {
            if (nbUsbDevice.intValue() > 0) {
                deviceName = morphoDevice.getUsbDeviceName(0);
                connectDevice();
            } else {
                notifyError(ErrorEnum.LECTOR_NO_DETECTADO);
            }
        } else {
            notifyError(ErrorEnum.ERROR_INICIALIZACION);
        }
    }

    @SuppressLint("UseValueOf")
    public void connectDevice() {
        int ret = 0;

        if (detectionMode == DetectionMode2.SdkDetection) {
            ret = morphoDevice.openUsbDevice(deviceName, 0);
        } else if (detectionMode == DetectionMode2.TCPDetection) {
        }

        // Any nonzero value from openUsbDevice is logged and reported as ERROR_INICIALIZACION.
        if (ret != 0) {
            Log.i("ZY_PermissionUsbHelper", "(connection)ret:" + ret);

            notifyError(ErrorEnum.ERROR_INICIALIZACION);
        } else {
            // Name and descriptor are saved before notifySuccess closes the device; CaptureHelper
            // later reopens the sensor by this name.
            MorphoSession.getInstance().setSensorName(deviceName);
            MorphoSession.getInstance().setLabel(morphoDevice.getProductDescriptor());
            notifySuccess();
        }
    }

    protected void closeDevice() {
        try {
            morphoDevice.closeDevice();
        } catch (Exception e) {
            // the device may not have been opened
        } finally {
            // Runs even when closing throws, so the session never keeps a device this helper tried
            // to close.
            MorphoSession.getInstance().setDevice(null);
        }
        unregisterReceiver();
    }

    private final BroadcastReceiver permissionReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.jalravik.cbm.USB_PERMISSION".equals(action)) {
                // Locks the BroadcastReceiver instance, not the helper whose scanUsbDevices and
                // openDevice are synchronized.
                synchronized (this) {
                    UsbDevice device = intent.getParcelableExtra("device");
                    if (intent.getBooleanExtra("permission", false)) {
                        // When permission is granted but the intent has no device extra, nothing
                        // is reported and the listener is not called.
                        if (device != null) {
                            onPermissionGranted();
                        }
                    } else {
                        // A negative count means unlimited rescans. Otherwise each denial
                        // decrements it: with retries 3, the first two denials rescan and the third
                        // reports LECTOR_SIN_PERMISO; with retries 0 or 1, the first denial does.
                        if (retryCount >= 0) {
                            retryCount--;
                            if (retryCount <= 0) {
                                notifyError(ErrorEnum.LECTOR_SIN_PERMISO);
                            } else {
                                scanUsbDevices();
                            }
                        } else {
                            scanUsbDevices();
                        }
                    }
                }
            }
        }
    };
}
