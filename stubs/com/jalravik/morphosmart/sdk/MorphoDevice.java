/*
 * Stand-in for the sensor maker's SDK, which is not to be had here: a sensor that is not plugged in.
 * Only the members that the library calls.
 */
package com.jalravik.morphosmart.sdk;

import java.util.Observer;

/**
 * The enumeration finds no sensor; opening, loading a key, capturing and matching answer NO_DEVICE;
 * closing and cancelling do nothing.
 */
public class MorphoDevice {
    public static final int NO_DEVICE = -2;

    public int initUsbDevicesNameEnum(Integer nbUsbDevice) {
        return 0;
    }

    public String getUsbDeviceName(int index) {
        return null;
    }

    public int openUsbDevice(String sensorName, int timeout) {
        return NO_DEVICE;
    }

    public String getProductDescriptor() {
        return null;
    }

    public void closeDevice() {
    }

    public void cancelLiveAcquisition() {
    }

    public boolean isDataEncryptionEnabled() {
        return false;
    }

    public int loadKs(byte[] ks) {
        return NO_DEVICE;
    }

    public int enableDataEncryption(boolean enable, String label) {
        return NO_DEVICE;
    }

    public void setSecurityLevel(SecurityLevel securityLevel) {
    }

    public void setStrategyAcquisitionMode(StrategyAcquisitionMode mode) {
    }

    public int capture(int timeout, int acquisitionThreshold, int advancedSecurityLevelsRequired,
                       int fingerNumber, TemplateType templateType, TemplateFVPType templateFVPType,
                       int maxSizeTemplate, EnrollmentType enrollType, LatentDetection latentDetection,
                       Coder coderChoice, int detectModeChoice, CompressionAlgorithm compressAlgo,
                       int compressRate, TemplateList templateList, int matchingStrategy,
                       Observer callback) {
        return NO_DEVICE;
    }

    public int verifyMatch(int farAccepted, TemplateList templateList1, TemplateList templateList2,
                           Integer matchingScore) {
        return NO_DEVICE;
    }
}
