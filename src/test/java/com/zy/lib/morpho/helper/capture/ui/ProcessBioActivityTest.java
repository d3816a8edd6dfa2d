/*
 * Robolectric checks of ProcessBioActivity. They cover its layout views, the finger drawable
 * chosen from an idDedo string, and losing window focus without a crash, with and without the
 * capturaDto extra.
 */
package com.zy.lib.morpho.helper.capture.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zy.lib.morpho.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProcessBioActivityTest {

    /**
     * Compares the resource id that the drawable was created from, so the tests check which image
     * was picked, not its pixels.
     */
    private static int shown(ImageView image) {
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void opensLayoutAndShowsFingerToPlace() {
        CaptureDto dto = new CaptureDto();
        dto.action = "capturar";
        dto.idDedo = "1";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProcessBioActivity.class)
                .putExtra("capturaDto", dto);
        ProcessBioActivity screen = Robolectric.buildActivity(ProcessBioActivity.class, intent).setup().get();

        assertTrue(screen.findViewById(R.id.txtResultado) instanceof TextView);
        assertTrue(screen.findViewById(R.id.imgFP) instanceof ImageView);
        ImageView finger = (ImageView) screen.findViewById(R.id.ivMejorHuella);
        assertEquals(View.VISIBLE, finger.getVisibility());
        // The DTO's idDedo "1" selects d1 as soon as the screen is created.
        assertEquals(R.drawable.d1, shown(finger));

        // "01" and "1" both give d1, so a leading zero makes no difference. "10" gives i10 and
        // "11" gives d2.
        screen.setFingerImage(finger, "01");
        assertEquals(R.drawable.d1, shown(finger));
        screen.setFingerImage(finger, "10");
        assertEquals(R.drawable.i10, shown(finger));
        screen.setFingerImage(finger, "11");
        assertEquals(R.drawable.d2, shown(finger));
        // A null id leaves the previous drawable (d2) in place instead of clearing it or throwing.
        screen.setFingerImage(finger, null);
        assertEquals(R.drawable.d2, shown(finger));

        // Losing focus switches the reader off; with no device in the session that does nothing.
        screen.onWindowFocusChanged(false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void focusLossWithoutExtrasDoesNotCrash() {
        // No Intent extras at all: setup() completing already shows that onCreate copes without a
        // capturaDto.
        ProcessBioActivity screen = Robolectric.buildActivity(ProcessBioActivity.class).setup().get();

        screen.onWindowFocusChanged(false);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
