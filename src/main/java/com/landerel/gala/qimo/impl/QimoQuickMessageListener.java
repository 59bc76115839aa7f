/*
 * Handles one-way phone-app messages through its own QimoMessageListener over the same
 * PSMessageListener. They act exactly like messages that get a reply, but the reply is thrown
 * away.
 */
package com.landerel.gala.qimo.impl;

import android.util.Log;

import com.landerel.gala.PSMessageListener;
import com.norlelor.android.dlna.sdk.mediarenderer.QuicklySendMessageListener;

/**
 * One-way messages from the phone app: handled like QimoMessageListener's, the reply dropped.
 */
public class QimoQuickMessageListener implements QuicklySendMessageListener {

    private static final String TAG = "QimoQuickMessageListener";

    private QimoMessageListener mMessageListener;

    public QimoQuickMessageListener(PSMessageListener baseListener) {
        mMessageListener = new QimoMessageListener(baseListener);
    }

    @Override
    public void onReceiveQuicklySendMessage(int what, String message) {
        Log.d(TAG, "onReceiveQuicklySendMessage what=" + what + ", message=" + message);
        // what is logged but does not affect the handling.
        mMessageListener.handleMessage(message);
    }
}
