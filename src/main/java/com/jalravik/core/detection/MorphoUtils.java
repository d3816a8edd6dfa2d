/*
 * Static helpers for a fingerprint sensor flow: recognising supported USB devices by vendor and
 * product id, decrypting DESede data, wrapping raw pixels as bitmaps, encoding images to WSQ, and
 * gating use by a deadline and a digest check. The only shared state is the device table, filled
 * once in the static block. encodeWsq relies on padToSquare512 to centre the image in a 512 by 512
 * frame before ZyImgLib encodes it. isAuthorized relies on isBeforeDeadline and compares against a
 * hex string of the same shape sha256Hex returns.
 */
package com.jalravik.core.detection;

import android.graphics.Bitmap;
import android.util.Pair;

import com.zy.img.lib.ZyImgLib;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class MorphoUtils {
    /**
     * Keys are (vendor id, product id) pairs; this class reads only the keys, so the model names
     * act as labels.
     */
    private static final Map<Pair<Integer, Integer>, String> deviceModels = new HashMap<>();
    static {
        deviceModels.put(new Pair(1947, 35), "MSO100");
        deviceModels.put(new Pair(1947, 36), "MSO300");
        deviceModels.put(new Pair(1947, 38), "MSO350");
        deviceModels.put(new Pair(1947, 71), "CBM");
        deviceModels.put(new Pair(1947, 82), "MSO1350");
        deviceModels.put(new Pair(8797, 1), "MSO FVP");
        deviceModels.put(new Pair(8797, 2), "MSO FVP_C");
        deviceModels.put(new Pair(8797, 3), "MSO FVP_CL");
        deviceModels.put(new Pair(8797, 7), "MEPUSB");
        deviceModels.put(new Pair(8797, 8), "CBM-E3");
        deviceModels.put(new Pair(8797, 9), "CBM-V3");
        deviceModels.put(new Pair(8797, 10), "MSO1300-E3");
        deviceModels.put(new Pair(8797, 11), "MSO1300-V3");
        deviceModels.put(new Pair(8797, 12), "MSO1350-E3");
        deviceModels.put(new Pair(8797, 13), "MSO1350-V3");
        deviceModels.put(new Pair(8797, 14), "MA SIGMA");
    }

    /**
     * Scans every key linearly; p.first and p.second unbox to int, so == compares values. For
     * example, (8797, 14) returns true and (8797, 15) returns false.
     */
    public static synchronized boolean isKnownDevice(int idVendor, int idProduct)  {
        for(Pair<Integer, Integer> p : deviceModels.keySet()) {
            if(p.first == idVendor && p.second == idProduct) return true;
        }
        return false;
    }

    /**
     * Key bytes come from the platform default charset and must form a valid DESede key. The
     * length of the iv bytes decides how many extra leading decrypted bytes are dropped.
     */
    public static byte[] decryptWithKey(byte[] encryptedData, String key) {
        byte[] symKey = key.getBytes();
        byte[] iv = "Xyz".getBytes();
        return decryptDesEde(encryptedData, symKey, iv);
    }


    public static byte[] decryptDesEde(byte[] encryptedData, byte[] symKey, byte[] iv) {
        byte[] bytes = null;
        try {
            byte[] data = encryptedData;
            byte[] result = null;
            // Rounds down to whole 8-byte blocks because NoPadding rejects partial blocks. A
            // 21-byte input gives 16 bytes to decrypt and leaves 5 trailing bytes.
            int length = data.length / 8 * 8;
            data = Arrays.copyOf(data, length);

            Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
            IvParameterSpec ivSpec = new IvParameterSpec(new byte[cipher.getBlockSize()]);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(symKey, "DESede"), ivSpec);
            result = cipher.doFinal(data);

            // Skip 8 bytes plus the marker length, then append the trailing bytes that did not fill a block
            bytes = new byte[result.length - 8 - iv.length + encryptedData.length - length];
            // Requires at least 8 + iv.length decrypted bytes; shorter inputs are outside this
            // method's range.
            System.arraycopy(result, 8 + iv.length, bytes, 0, result.length - 8 - iv.length);
            // Bytes past the last full block are copied from the input as they are, never
            // decrypted. With 21 input bytes, these are the last 5.
            System.arraycopy(encryptedData, length, bytes, result.length - 8 - iv.length, encryptedData.length - length);

        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        // Null when any caught cipher exception occurred, so callers must check for it.
        return bytes;
    }


    /**
     * ALPHA_8 uses one byte per pixel, so alphaPixels must hold at least imgWidth * imgHeight
     * bytes in row order.
     */
    public static Bitmap createAlphaBitmap(byte[] alphaPixels, int imgWidth, int imgHeight) {
        Bitmap bitmap = Bitmap.createBitmap(imgWidth, imgHeight, Bitmap.Config.ALPHA_8);
        ByteBuffer buffer = ByteBuffer.wrap(alphaPixels, 0, alphaPixels.length);
        bitmap.copyPixelsFromBuffer(buffer);
        return bitmap;
    }

    /**
     * Parses the fixed timestamp in the default time zone and returns true only while now is
     * strictly earlier.
     */
    public static boolean isBeforeDeadline() {
        Date now = new Date();
        String stdate = "2019-01-05 23:59:00";
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date deadline = null;
        try {
            deadline = formatter.parse(stdate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (now.before(deadline)) {
            return true;
        }

        return false;
    }


    private static String toHex(byte[] data) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            String hex = Integer.toHexString(0xff & data[i]);
            // Masking with 0xff maps bytes to 0..255, and this pads single digits, so 0x0A gives
            // 0a and -1 gives ff. A SHA-256 digest becomes 64 characters.
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * Hash the data with sha-256 algorithm
     *
     * @param data the data to be hashed
     * @return hash result, hex string
     */
    public static String sha256Hex(String data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] binData = digest.digest(data.getBytes("utf-8"));
            return toHex(binData);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only after a caught exception, so an empty result signals failure.
        return "";
    }

    static public boolean isAuthorized(String dev)
    {
        // The deadline is checked first; after it, every input is rejected. Before it, only an
        // exact match with the fixed 64-character hex literal passes.
        if(!isBeforeDeadline()) return false;
        if(dev == null) return false;
        return dev.equals("3c40d9a358bda41bb0162e7a894a413084433bc15c3054b80773a90d92456be1");
    }

    static public byte[] encodeWsq(byte[] image, int width, int height) {
        byte[] wsqBytes = null;
        try {
            ZyImgLib zyImgLib = new ZyImgLib();
            // raw2wsq always gets the padded 512 by 512 buffer, not the caller's dimensions.
            float bitRate = 0.75F;
            int colorSpace = 8;
            int dpi = 500;
            byte[] pic512From500 = padToSquare512(image, width, height);
            if (pic512From500 != null) {
                wsqBytes = zyImgLib.raw2wsq(pic512From500, bitRate, 512, 512, colorSpace, dpi);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wsqBytes;
    }

    /**
     * Fills the 512 by 512 frame with 255 and centres the image in it. For 256 by 360,
     * paddingWidth is 128 and paddingHeight is 76, so image rows land on 76..435 and columns on
     * 128..383. Assumes width and height are at most 512 and that image holds width * height
     * bytes.
     */
    public static byte[] padToSquare512(byte[] image, int width, int height) {
        byte[] new512 = new byte[512 * 512];
        int paddingWidth = (512 - width) / 2;
        int paddingHeight = (512 - height) / 2;
        for (int j = 0; j < 512; j++) {
            for (int i = 0; i < 512; i++) {
                boolean dataCondition = true;
                dataCondition &= j >= paddingHeight;
                dataCondition &= j < paddingHeight + height;
                dataCondition &= i >= paddingWidth;
                dataCondition &= i < paddingWidth + width;
                if (dataCondition) {
                    // Subtracts the padding to find the source pixel, so (j=76, i=128) reads
                    // image[0].
                    new512[j * 512 + i] = image[(j - paddingHeight) * width + (i - paddingWidth)];
                } else {
                    // Offsets round down, so an odd leftover margin falls on the bottom and right.
                    // A width of 255 leaves 128 columns on the left and 129 on the right.
                    new512[j * 512 + i] = (byte) 255;
                }
            }
        }
        return new512;
    }
}
