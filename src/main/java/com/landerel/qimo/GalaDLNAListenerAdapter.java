/*
 * Gives the SDK one fixed GalaDLNAListener object, created lazily as a synchronized singleton,
 * that forwards each message callback to whichever delegate was set last, so the real handler can
 * change without registering again with the renderer.
 */
package com.landerel.qimo;

import com.norlelor.android.dlna.sdk.mediarenderer.GalaDLNAListener;

/**
 * GalaDLNAListener
 */

public class GalaDLNAListenerAdapter implements GalaDLNAListener {
    private GalaDLNAListener qimoListener;

    private static GalaDLNAListenerAdapter instance;

    public static synchronized GalaDLNAListenerAdapter getInstance() {
        if (instance == null) {
            instance = new GalaDLNAListenerAdapter();
        }
        return instance;
    }

    public void setQimoListener(GalaDLNAListener listener) {
        qimoListener = listener;
    }

    @Override
    public void onReceiveSendMessage(int what, String message, StringBuffer outArg) {
        // A delegate must be set before the renderer delivers messages. outArg is passed through
        // as is, so the delegate can write its reply into the same buffer the SDK handed in.
        qimoListener.onReceiveSendMessage(what, message, outArg);
    }
}
