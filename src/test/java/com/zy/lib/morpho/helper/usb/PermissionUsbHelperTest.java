package com.zy.lib.morpho.helper.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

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

    @Test
    public void requestCaptureIsRefusedByLicenceAndLeavesNoReceiver() {
        Application app = RuntimeEnvironment.getApplication();
        final List<ZyResponse> failures = new ArrayList<>();
        PermissionUsbHelper helper = new PermissionUsbHelper(app);
        helper.setCallback(new UsbCallbacks.ResultListener() {
            @Override
            public void onSuccess(ZyResponse result) {
                fail("the licence check must refuse");
            }

            @Override
            public void onFailure(ZyResponse result) {
                failures.add(result);
            }
        });

        helper.requestCapture(new ZyRequest());

        assertEquals(1, failures.size());
        assertEquals(ErrorEnum.ERROR_CAPTURA.key, failures.get(0).coError);
        assertEquals(ErrorEnum.ERROR_CAPTURA.value, failures.get(0).deError);
        assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
    }
}
