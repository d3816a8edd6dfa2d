/*
 * Plain mutable holder of one outcome. The tests compare coError with ErrorEnum keys and deError
 * with ErrorEnum messages.
 */
package com.zy.lib.morpho.ui;

import android.graphics.Bitmap;

/**
 * Outcome of one reader operation: coError and deError always, the rest when the operation gives them.
 */
public class ZyResponse {
    public int coError;
    public String deError;
    public byte[] template;
    public byte[] wsq;
    public String sensorName;
    public String productDescriptor;
    public byte[] lastImage;
    public int lastImageWidth;
    public int lastImageHeight;
    public Bitmap bm;
}
