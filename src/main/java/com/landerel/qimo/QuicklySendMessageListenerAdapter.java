/*
 * A single shared adapter that forwards each quickly-sent message, with its what code unchanged,
 * to whichever listener was set last. One object can be handed out as the listener while the
 * receiver behind it is set or replaced later.
 */
package com.landerel.qimo;

import com.norlelor.android.dlna.sdk.mediarenderer.QuicklySendMessageListener;

/**
 * QuicklySendMessageListener
 */

public class QuicklySendMessageListenerAdapter implements QuicklySendMessageListener {
    private QuicklySendMessageListener qimoQuickListener;

    private static QuicklySendMessageListenerAdapter instance;

    /**
     * Lazily creates the one instance. Being synchronized, two threads calling it at first use
     * cannot create two.
     */
    public static synchronized QuicklySendMessageListenerAdapter getInstance() {
        if (instance == null) {
            instance = new QuicklySendMessageListenerAdapter();
        }
        return instance;
    }

    /**
     * Replaces any earlier listener, and later messages go only to the new one.
     */
    public void setQimoQuickListener(QuicklySendMessageListener listener) {
        qimoQuickListener = listener;
    }

    @Override
    public void onReceiveQuicklySendMessage(int what, String message) {
        // setQimoQuickListener must run first. With no listener set, this call throws
        // NullPointerException.
        qimoQuickListener.onReceiveQuicklySendMessage(what, message);
    }
}
