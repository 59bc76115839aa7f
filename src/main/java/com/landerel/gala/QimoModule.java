/*
 * Configures and runs the qimo service behind the ServiceModule interface. init selects the
 * advertised UPnP device type, builds the controllers and listeners around the caller's
 * PSMessageListener and registers them with shared singletons, and then initializes QimoHandler.
 * start and stop delegate to QimoHandler and catch its exceptions.
 */
package com.landerel.gala;

import android.content.Context;
import android.util.Log;

import com.norlelor.android.dlna.sdk.mediarenderer.MediaRenderer;
import com.landerel.dlna.DLNAListenerHandler;
import com.landerel.gala.qimo.QimoHandler;
import com.landerel.gala.qimo.impl.QPlayController;
import com.landerel.gala.qimo.impl.QimoConnectionListener;
import com.landerel.gala.qimo.impl.QimoMessageListener;
import com.landerel.gala.qimo.impl.QimoQuickMessageListener;
import com.landerel.gala.qimo.impl.StandardDLNAController;
import com.landerel.qimo.GalaDLNAListenerAdapter;
import com.landerel.qimo.QuicklySendMessageListenerAdapter;
import com.landerel.qimo.SimpleQimoReceiver;

public class QimoModule extends ServiceModule {

    private static final String TAG = "QimoModule";

    @Override
    public void init(PSMessageListener messageListener, PSConfigInfo configInfo) {
        mConfigInfo = configInfo;

        // The device type is a static field, so it must be set before the service starts. With
        // DLNA_SERVICE configured, the standard MediaRenderer type is advertised.
        if (mConfigInfo.includeService(PSConfigInfo.DLNA_SERVICE)) {
            MediaRenderer.DEVICE_TYPE = "urn:schemas-upnp-org:device:MediaRenderer:1";
        } else {
            MediaRenderer.DEVICE_TYPE = "urn:schemas-upnp-org:device:IQIYIBOX:1";
        }

        // Each controller and listener wraps the same messageListener, so every incoming DLNA,
        // QPlay or qimo event reaches one caller-supplied listener.
        StandardDLNAController standardDLNAController = new StandardDLNAController(messageListener);
        DLNAListenerHandler.getInstance().setDLNAController(standardDLNAController);

        QPlayController qplayController = new QPlayController(messageListener);
        DLNAListenerHandler.getInstance().setQPlayController(qplayController);

        QimoMessageListener qimoMessageListener = new QimoMessageListener(messageListener);
        QimoQuickMessageListener qimoQuickMessageListener = new QimoQuickMessageListener(
                messageListener);
        QimoConnectionListener qimoConnectionListener = new QimoConnectionListener
                (messageListener);

        GalaDLNAListenerAdapter.getInstance().setQimoListener(qimoMessageListener);
        QuicklySendMessageListenerAdapter.getInstance().setQimoQuickListener
                (qimoQuickMessageListener);
        com.landerel.qimo.QimoConnectionListener.getInstance().setQimoConnectionListener(
                qimoConnectionListener);

        QimoHandler.getInstance().setQimoReceiver(SimpleQimoReceiver.getInstance());
        // The empty string is passed as the second argument as it stands.
        QimoHandler.getInstance().onInit(configInfo.deviceId,
                "", configInfo.mGalaVersion, configInfo.mGalaDevice);
    }

    /**
     * Any exception while starting is logged and reported as false, which the manager counts as a
     * failed start and may retry.
     */
    @Override
    public boolean start(Context context) {
        boolean ret = false;
        try {
            ret = QimoHandler.getInstance()
                    .startQimoService(context, mConfigInfo);
        } catch (Exception e) {
            Log.d(TAG, "qimo start excp", e);
        }
        return ret;
    }

    /**
     * Always returns true, even when stopping threw; the manager ignores this value and clears
     * every live bit on stop.
     */
    @Override
    public boolean stop() {
        try {
            QimoHandler.getInstance().stopQimoService();
        } catch (Exception e) {
            Log.d(TAG, "stop qimo excp", e);
        }
        return true;
    }
}
