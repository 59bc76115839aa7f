/*
 * Gives the renderer one fixed ControlPointConnectRendererListener, created lazily as a
 * synchronized singleton, which passes each control-point connect or disconnect event to the
 * delegate set last, so the delegate can change after the renderer holds this object.
 */
package com.landerel.qimo;

import com.norlelor.android.dlna.sdk.mediarenderer.ControlPointConnectRendererListener;

/**
 * QimoConnectionListener
 */

public class QimoConnectionListener implements ControlPointConnectRendererListener {

    private static QimoConnectionListener instance;
    private ControlPointConnectRendererListener qimoConnectionListener;

    public static synchronized QimoConnectionListener getInstance() {
        if (instance == null) {
            instance = new QimoConnectionListener();
        }
        return instance;
    }


    public void setQimoConnectionListener(ControlPointConnectRendererListener qimoConnectionListener) {
        this.qimoConnectionListener = qimoConnectionListener;
    }

    @Override
    public void onReceiveDeviceConnect(boolean connected) {
        // A delegate must be set before the renderer reports a connection; connected is passed on
        // unchanged.
        qimoConnectionListener.onReceiveDeviceConnect(connected);
    }
}
