/*
 * Feeds MorphoSensor, as the device's Observer, type-1 status codes 0 to 9 and one type-3 message.
 * It then checks the prompts passed to showMessage and the stored quality score.
 */
package com.zy.lib.morpho.helper.sensor;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.jalravik.morphosmart.sdk.CallbackMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MorphoSensorTest {

    @Test
    public void statusCodesGivePromptsAndQualityIsStored() {
        final List<String> prompts = new ArrayList<>();
        MorphoSensor sensor = new MorphoSensor(new MorphoSensor.MorphoCallback() {
            @Override
            public void showMessage(String str) {
                prompts.add(str);
            }

            @Override
            public void showImage(Bitmap bitmap) {
            }

            @Override
            public void onCapture(int ret, byte[] templateData, byte[] img_wsq, byte[] imageBytes, int imageWidth, int imageHeight) {
            }

            @Override
            public void onError(int ret) {
            }
        });

        // Codes 6 and 7 give the same prompt, and so do 8 and 9; ten codes give ten prompts.
        for (int code = 0; code <= 9; code++) {
            // The Observable argument is null, which shows update reads only the CallbackMessage.
            sensor.update(null, new CallbackMessage(1, code));
        }
        // A type-3 message adds no prompt; its Integer payload becomes qualityScore, 77 here.
        sensor.update(null, new CallbackMessage(3, 77));

        assertEquals(Arrays.asList(
                "Coloque el dedo para realizar la captura",
                "Mueva el dedo hacia arriba",
                "Mueva el dedo hacia abajo",
                "Mueva el dedo hacia la izquierda",
                "Mueva el dedo hacia la derecha",
                "Presione el dedo con mas fuerza",
                "Retire el dedo",
                "Retire el dedo",
                "Captura completa",
                "Captura completa"), prompts);
        assertEquals(77, sensor.qualityScore);
    }
}
