/*
 * Moves one reader request between components as an Android Parcel. writeToParcel writes the
 * fields in a fixed order, and the Parcel constructor, reached through CREATOR, reads them back in
 * that same order. Senders fill the public fields directly before putting the object in an Intent.
 */
package com.zy.lib.morpho.helper.capture.ui;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The request that CaptureFragment hands to ProcessBioActivity in the "capturaDto" extra.
 */
public class CaptureDto implements Parcelable {
    public String Ks;
    public String idDedo;
    /**
     * CapturePresenterTest shows the presenter setting this to "capturar", "verificar" or
     * "verificar_match".
     */
    public String action;
    public int retries;
    public int timeout;
    public int formatTemplate;
    public byte[] template;

    public CaptureDto() {
    }

    /**
     * Reads must mirror writeToParcel exactly: three strings, then three ints, then the byte
     * array. A field added or moved on one side only would shift every later read.
     */
    protected CaptureDto(Parcel in) {
        Ks = in.readString();
        idDedo = in.readString();
        action = in.readString();
        retries = in.readInt();
        timeout = in.readInt();
        formatTemplate = in.readInt();
        // A null template written by writeByteArray comes back as null, not as an empty array.
        template = in.createByteArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Ks);
        dest.writeString(idDedo);
        dest.writeString(action);
        dest.writeInt(retries);
        dest.writeInt(timeout);
        dest.writeInt(formatTemplate);
        dest.writeByteArray(template);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    public static final Creator<CaptureDto> CREATOR = new Creator<CaptureDto>() {
        @Override
        public CaptureDto createFromParcel(Parcel in) {
            return new CaptureDto(in);
        }

        @Override
        public CaptureDto[] newArray(int size) {
            return new CaptureDto[size];
        }
    };
}
