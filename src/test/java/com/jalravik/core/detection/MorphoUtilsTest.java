/*
 * Robolectric unit tests for MorphoUtils. They cover the known-device check, the DESede decryption
 * that strips leading bytes and keeps a tail, SHA-256 hex, the licence refusal, centring a small
 * image in a white 512×512 square, and building an alpha-only Bitmap.
 */
package com.jalravik.core.detection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class MorphoUtilsTest {

    @Test
    public void onlyListedVendorProductPairsAreKnown() {
        // The pair (8797, 10) is listed and (8797, 15) is not, so a match needs both ids, not the
        // vendor alone.
        assertTrue(MorphoUtils.isKnownDevice(8797, 10));
        assertFalse(MorphoUtils.isKnownDevice(8797, 15));
    }

    @Test
    public void decryptWithKeyDropsHeaderAndMarkerAndKeepsTail() throws Exception {
        String key = "0123456789abcdefghijklmn";
        byte[] plain = {9, 9, 9, 9, 9, 9, 9, 9, 'X', 'y', 'z', 1, 2, 3, 4, 5};
        Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
        // DESede needs a 24-byte key, which the 24-character ASCII key gives. NoPadding needs a
        // whole number of 8-byte blocks, which the 16-byte plaintext gives.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(), "DESede"), new IvParameterSpec(new byte[8]));
        byte[] encrypted = cipher.doFinal(plain);
        byte[] withTail = new byte[encrypted.length + 3];
        System.arraycopy(encrypted, 0, withTail, 0, encrypted.length);
        withTail[encrypted.length] = 6;
        withTail[encrypted.length + 1] = 7;
        withTail[encrypted.length + 2] = 8;

        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6, 7, 8}, MorphoUtils.decryptWithKey(withTail, key));
    }

    @Test
    public void sha256HexAndLicenceRefusal() {
        // The expected value is the known SHA-256 digest of "abc" in lowercase hex, which pins
        // both the algorithm and the hex case.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", MorphoUtils.sha256Hex("abc"));
        // isAuthorized refuses null, and it also refuses the digest of the library's own package
        // name.
        assertFalse(MorphoUtils.isAuthorized(null));
        assertFalse(MorphoUtils.isAuthorized(MorphoUtils.sha256Hex("com.zy.lib.morpho")));
    }

    @Test
    public void padToSquare512CentresImageOnWhite() {
        // A 4×2 all-black image is centred with offsets (512−4)/2 = 254 across and (512−2)/2 = 255
        // down. So only columns 254..257 of rows 255..256 stay 0.
        byte[] square = MorphoUtils.padToSquare512(new byte[4 * 2], 4, 2);

        for (int j = 0; j < 512; j++) {
            for (int i = 0; i < 512; i++) {
                boolean inImage = j >= 255 && j < 257 && i >= 254 && i < 258;
                // The buffer is row-major, index j*512+i. (byte) 255 is -1, the same bits the
                // padded buffer stores for white.
                assertEquals("pixel " + i + "," + j, inImage ? 0 : (byte) 255, square[j * 512 + i]);
            }
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void createAlphaBitmapKeepsSizeAndAlpha() {
        // The 8 bytes form a 2-wide, 4-high image, so index 1 is pixel (1, 0). Its byte, -56 when
        // signed, must come back as alpha 200, which shows the bytes are read as unsigned.
        Bitmap bitmap = MorphoUtils.createAlphaBitmap(new byte[]{0, (byte) 200, 0, 0, 0, 0, 0, 0}, 2, 4);

        assertEquals(2, bitmap.getWidth());
        assertEquals(4, bitmap.getHeight());
        assertEquals(200, bitmap.getPixel(1, 0) >>> 24);
    }
}
