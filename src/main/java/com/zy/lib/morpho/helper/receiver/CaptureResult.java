/*
 * Carries one finished reader operation back as a Parcel. writeToParcel and the Parcel
 * constructor, reached through CREATOR, must keep one field order: strings first, then errorCode,
 * then the three byte arrays, then the two image dimensions. Any of template, wsq or lastImage may
 * be null when the operation did not produce it, and null travels through the parcel unchanged.
 */
package com.zy.lib.morpho.helper.receiver;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The outcome that CaptureFragment sends through ResponseReceiver under "responseBean".
 */
public class CaptureResult implements Parcelable {
    public String identifier;
    public int errorCode;
    public String deError;
    public String sensorName;
    public String productDescriptor;
    public byte[] template;
    public byte[] wsq;
    /**
     * Holds the raw bytes of the last frame; lastImageWidth and lastImageHeight travel separately,
     * so a reader needs all three to rebuild the image.
     */
    public byte[] lastImage;
    public int lastImageWidth;
    public int lastImageHeight;

    public CaptureResult() {
    }

    /**
     * Every read pairs with a write at the same position in writeToParcel, so editing one method
     * without the other corrupts every later field.
     */
    protected CaptureResult(Parcel in) {
        identifier = in.readString();
        errorCode = in.readInt();
        deError = in.readString();
        sensorName = in.readString();
        productDescriptor = in.readString();
        template = in.createByteArray();
        wsq = in.createByteArray();
        lastImage = in.createByteArray();
        lastImageWidth = in.readInt();
        lastImageHeight = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(identifier);
        dest.writeInt(errorCode);
        dest.writeString(deError);
        dest.writeString(sensorName);
        dest.writeString(productDescriptor);
        dest.writeByteArray(template);
        dest.writeByteArray(wsq);
        dest.writeByteArray(lastImage);
        dest.writeInt(lastImageWidth);
        dest.writeInt(lastImageHeight);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    public static final Creator<CaptureResult> CREATOR = new Creator<CaptureResult>() {
        @Override
        public CaptureResult createFromParcel(Parcel in) {
            return new CaptureResult(in);
        }

        @Override
        public CaptureResult[] newArray(int size) {
            return new CaptureResult[size];
        }
    };
}
