/*
 * Stand-in for the maker's native WSQ encoder, which is not to be had here; no package on the
 * registries encodes WSQ. Only the member that the library calls.
 */
package com.zy.img.lib;

public class ZyImgLib {

    /**
     * No encoder is here, so there are no WSQ bytes: null, as MorphoUtils.encodeWsq reads a failure.
     */
    public byte[] raw2wsq(byte[] raw, float bitRate, int width, int height, int colorSpace, int dpi) {
        return null;
    }
}
