/*
 * Stand-in for the sensor maker's SDK, which is not to be had here: a sensor that is not plugged in.
 * Only the members that the library calls.
 */
package com.jalravik.morphosmart.sdk;

public class MorphoImage {
    private byte[] image;
    private final Header header = new Header();

    /**
     * A live frame comes only from a device, and no device is plugged in, so there is none to read.
     */
    public static MorphoImage getMorphoImageFromLive(byte[] frame) {
        return null;
    }

    public byte[] getImage() {
        return image;
    }

    public Header getMorphoImageHeader() {
        return header;
    }

    public static class Header {
        private int nbRow;
        private int nbColumn;

        public int getNbRow() {
            return nbRow;
        }

        public int getNbColumn() {
            return nbColumn;
        }
    }
}
