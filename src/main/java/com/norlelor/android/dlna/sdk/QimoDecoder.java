/*
 * Converts Qimo message text to and from UTF-8 bytes through one shared instance.
 * decode(encode(s)) gives ordinary text back unchanged, and both methods return null for null
 * input.
 */
package com.norlelor.android.dlna.sdk;

import java.nio.charset.StandardCharsets;

/**
 * The text encoding of a Qimo message on the BLE channel: the message's own UTF-8 bytes.
 */
public class QimoDecoder {
    private static final String TAG = "QimoDecoder";

    private static volatile QimoDecoder sInstance = null;

    private QimoDecoder() {
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked first read see a fully built
     * instance, and the second check inside the lock stops two racing threads from making two.
     */
    public static QimoDecoder getInstance() {
        if (sInstance == null) {
            synchronized (QimoDecoder.class) {
                if (sInstance == null) {
                    sInstance = new QimoDecoder();
                }
            }
        }
        return sInstance;
    }

    public byte[] encode(String message) {
        if (message == null) {
            return null;
        }
        return message.getBytes(StandardCharsets.UTF_8);
    }

    public String decode(byte[] data) {
        if (data == null) {
            return null;
        }
        return new String(data, StandardCharsets.UTF_8);
    }
}
