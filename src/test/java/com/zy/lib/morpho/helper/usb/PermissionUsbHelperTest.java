/*
 * Exercises PermissionUsbHelper against Robolectric's UsbManager shadow. The listener fails the
 * test on any success and records each failure, and every failure is checked right after the call
 * without idling the looper.
 */
package com.zy.lib.morpho.helper.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.zy.lib.morpho.ui.ZyRequest;
import com.zy.lib.morpho.ui.ZyResponse;
import com.zy.lib.morpho.util.ErrorEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionUsbHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ZyResponse> failures = new ArrayList<>();

    private PermissionUsbHelper helperReportingFailures() {
        PermissionUsbHelper helper = new PermissionUsbHelper(app);
        helper.setCallback(new UsbCallbacks.ResultListener() {
            @Override
            public void onSuccess(ZyResponse result) {
                fail("no known reader is attached and the licence check must refuse");
            }

            @Override
            public void onFailure(ZyResponse result) {
                failures.add(result);
            }
        });
        return helper;
    }

    @Test
    public void requestCaptureIsRefusedByLicenceAndLeavesNoReceiver() {
        // With the stub SDK the licence check refuses, and the refusal is reported before
        // requestCapture returns.
        helperReportingFailures().requestCapture(new ZyRequest());

        assertEquals(1, failures.size());
        assertEquals(ErrorEnum.ERROR_CAPTURA.key, failures.get(0).coError);
        assertEquals(ErrorEnum.ERROR_CAPTURA.value, failures.get(0).deError);
        // No broadcast receiver stays registered on the application after the refusal.
        assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
    }

    @Test
    public void scanWithOnlyUnknownDevicesReportsNoReader() {
        // Vendor 1234 and product 5678 are simply not in the known-device list. Builder.build
        // needs a serial reader, so a minimal stub supplies one.
        UsbDevice other = new UsbDevice.Builder("/dev/bus/usb/001/002", 1234, 5678, 0, 0, 0,
                null, null, "1.0", new UsbConfiguration[0], null, false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "1";
                    }
                });
        // The true argument registers the device with permission already granted. So the failure
        // below comes from the device being unknown, not from missing permission.
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(other, true);

        helperReportingFailures().scanUsbDevices();

        assertEquals(1, failures.size());
        // Only unknown devices attached gives LECTOR_NO_DETECTADO (104), not LECTOR_SIN_PERMISO.
        assertEquals(ErrorEnum.LECTOR_NO_DETECTADO.key, failures.get(0).coError);
    }
}
