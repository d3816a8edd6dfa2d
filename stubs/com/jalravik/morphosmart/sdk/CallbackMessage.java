/*
 * Stand-in for the sensor maker's SDK, which is not to be had here: a sensor that is not plugged in.
 * Only the members that the library calls.
 */
package com.jalravik.morphosmart.sdk;

/**
 * What the device sends its Observer during a capture: type 1 a status code, 2 a live frame,
 * 3 a quality score.
 */
public class CallbackMessage {
    private final int messageType;
    private final Object message;

    public CallbackMessage(int messageType, Object message) {
        this.messageType = messageType;
        this.message = message;
    }

    public int getMessageType() {
        return messageType;
    }

    public Object getMessage() {
        return message;
    }
}
