/*
 * Forwards the renderer's connect and disconnect notices to the PSMessageListener as the command
 * onReceiveDeviceConnect with the connected flag.
 */
package com.landerel.gala.qimo.impl;

import android.util.Log;

import com.norlelor.android.dlna.sdk.mediarenderer.ControlPointConnectRendererListener;
import com.landerel.gala.PSMessageListener;

/**
 * Passes the renderer's phone connect notice on to the listener as a command.
 */
public class QimoConnectionListener implements ControlPointConnectRendererListener {
    private static final String TAG = QimoConnectionListener.class.getSimpleName();

    private PSMessageListener mBaseListener;

    public QimoConnectionListener(PSMessageListener baseListener) {
        mBaseListener = baseListener;
    }

    @Override
    public void onReceiveDeviceConnect(boolean connected) {
        Log.d(TAG, "onReceiveDeviceConnect " + connected);
        try {
            // controlCommand may throw; the exception is logged here so it never reaches the
            // renderer that called in.
            mBaseListener.controlCommand("onReceiveDeviceConnect", connected);
        } catch (Exception e) {
            Log.e(TAG, "onReceiveDeviceConnect excp", e);
        }
    }
}
