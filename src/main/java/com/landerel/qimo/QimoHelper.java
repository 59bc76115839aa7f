/*
 * Wraps one MediaRenderer and configures and runs it as a media renderer. The constructor builds
 * the renderer and connects it to the three adapter singletons. Callers register the DLNA, QPlay
 * and AV transport listeners first. start then pushes the name, description fields, icon,
 * listeners and identifiers into the renderer, initializes it with the uuid and starts it, and
 * stop halts it. Renaming recomputes the description XML hash so the new name is advertised.
 */
package com.landerel.qimo;

import android.text.TextUtils;
import android.util.Log;

import com.norlelor.android.dlna.sdk.mediarenderer.AVTransportListener;
import com.norlelor.android.dlna.sdk.mediarenderer.MediaRenderer;
import com.norlelor.android.dlna.sdk.mediarenderer.QPlayListener;
import com.norlelor.android.dlna.sdk.mediarenderer.StandardDLNAListener;

import java.nio.charset.StandardCharsets;
import java.util.Vector;

import org.cybergarage.upnp.Icon;
import org.cybergarage.upnp.IconList;
import org.cybergarage.util.Debug;
import org.cybergarage.util.MD5Util;

public class QimoHelper {

    private static final String TAG = "QimoHelper";


    private static QimoHelper mQimoHelper = null;

    private String mHostName = "Qimo";
    private StandardDLNAListener mDlnaCallbackListener;
    private QPlayListener mQPlayListener;
    private AVTransportListener mAvTransportListener;
    private boolean mQPlaySupport = true;
    private MediaRenderer mMediaRenderer;
    /**
     * Set by setLinkedIP to System.nanoTime(); start sends it with the linked address, and it is
     * zero if setLinkedIP was never called.
     */
    private long mLinkedNanoTimeStamp;

    public void setLinkedIP(String ip) {
        mLinkedNanoTimeStamp = System.nanoTime();
    }


    /**
     * Lazily created shared instance; the public constructor can still build separate helpers,
     * each with its own renderer.
     */
    public static synchronized QimoHelper getInstance() {
        if (mQimoHelper == null) {
            mQimoHelper = new QimoHelper();
        }
        return mQimoHelper;
    }

    public QimoHelper() {
        mMediaRenderer = new MediaRenderer(1, 0);

        // The adapter singletons are registered once, here, so the renderer keeps calling the same
        // forwarding objects; the real handlers are set on the adapters later.
        mMediaRenderer.setGalaDLNAListener(GalaDLNAListenerAdapter.getInstance());
        mMediaRenderer.setQuicklySendMessageListener(QuicklySendMessageListenerAdapter.getInstance());
        mMediaRenderer.setControlPointConnectRendererListener(QimoConnectionListener.getInstance());
    }

    /**
     * Only stored here. The listener reaches the renderer when start runs updateMediaRenderer, so
     * it must be registered before start; the same holds for the QPlay and AV transport callbacks.
     */
    public void registerDLNACallback(StandardDLNAListener listener) {
        mDlnaCallbackListener = listener;
    }


    public void registerQPlayCallback(QPlayListener listener) {
        mQPlayListener = listener;
    }

    public void registerAVTransportCallback(AVTransportListener listener) {
        mAvTransportListener = listener;
    }

    public String getLanderelIP() {
        return mMediaRenderer.getInterfaceAddress();
    }

    public MediaRenderer getMediaRenderer() {
        return mMediaRenderer;
    }

    /**
     * All configuration, ending with initialize(uuid), is pushed into the renderer before it is
     * started. The boolean result is whatever MediaRenderer.start returns.
     */
    public synchronized boolean start(String serverIp, String version, String iconPath,
                                      String uuid, long marketChannel, String hostName, String sn, String pcba, String linkedIp, int featureBitmap) {
        Log.d(TAG, "QimoHelper start");
        updateMediaRenderer(serverIp, version, iconPath, uuid, marketChannel, hostName, sn, pcba, linkedIp, featureBitmap);
        return mMediaRenderer.start();
    }

    public synchronized boolean stop() {
        Log.d(TAG, "QimoHelper stop");
        return mMediaRenderer.stop();
    }

    public void NotifyMessage(String message, boolean toApp) {
        mMediaRenderer.NotifyMessage(message, toApp);
    }

    public Vector<String> getClientList() {
        return mMediaRenderer.getClientList();
    }


    /**
     * setName runs first and initialize(uuid) is called last, after every other field and listener
     * has been set.
     */
    private void updateMediaRenderer(String serverIp, String version, String iconPath, String uuid, long marketChannel,
                                     String hostName, String sn, String pcba, String linkedIp, int featureBitmap) {

        setName(hostName);

        mMediaRenderer.setManufacture("Microsoft Corporation");
        mMediaRenderer.setManufactureURL("http://www.microsoft.com");

        // mQPlaySupport is only assigned at its declaration, so the QPlay capability string is set
        // on every start.
        if (mQPlaySupport) {
            String qplayVersionInfoString = "QPlay:2.1";
            mMediaRenderer.setQPlaySoftwareCapability(qplayVersionInfoString);
        }

        mMediaRenderer.setServerIP(serverIp);
        // mHostName was just set by setName, so this sets the same friendly name a second time.
        mMediaRenderer.setFriendlyName(mHostName);
        mMediaRenderer.setModelDescription("LANDEREL Media Renderer");
        mMediaRenderer.setModelName("Windows Media Player");
        mMediaRenderer.setModelURL("http://go.microsoft.com/fwlink/?LinkId=105927");

        mMediaRenderer.setTVGUOMARKETCHANNEL(marketChannel);

        int dongleVersion;
        // A version that is not a plain integer, such as "2.1" or null, makes parseInt throw; the
        // value is logged and 0 is used.
        try {
            dongleVersion = Integer.parseInt(version);
        } catch (Exception e) {
            Debug.message("hwVer=" + version);
            dongleVersion = 0;//default version
        }
        mMediaRenderer.setDONGLEVERSION(dongleVersion);
        mMediaRenderer.setTVGUOFEATUREBITMAP(featureBitmap);
        // Takes the renderer's current icon list, adds the icon, and sets the list back on the
        // renderer.
        IconList iconList = mMediaRenderer.getIconList();
        iconList.add(new Icon(94, 94, "8", "dongle_icon.png"));
        mMediaRenderer.setIconList(iconList);
        mMediaRenderer.setIconPath(iconPath);
        mMediaRenderer.setStandardDLNAListener(mDlnaCallbackListener);
        mMediaRenderer.setQPlayListener(mQPlayListener);
        mMediaRenderer.setAVTransportListener(mAvTransportListener);
        mMediaRenderer.setQuicklySend(true);

        // The linked IP, serial and PCBA are passed on only when non-empty, so null or "" leaves
        // the renderer's current value untouched.
        if (!TextUtils.isEmpty(linkedIp)) {
            mMediaRenderer.setLINKEDIP(linkedIp, mLinkedNanoTimeStamp);
        }

        if (!TextUtils.isEmpty(sn)) {
            mMediaRenderer.setTVGUOSN(sn);
        }
        if (!TextUtils.isEmpty(pcba)) {
            mMediaRenderer.setTVGUOPCBA(pcba);
        }

        mMediaRenderer.initialize(uuid);
    }


    public void setIQiyiVersion(int iQiyiVersion) {
        if (mMediaRenderer != null) {
            mMediaRenderer.setGalaVersion(iQiyiVersion);
        }
    }

    public void setIQiyiDevice(int iQiyiDevice) {
        if (mMediaRenderer != null) {
            mMediaRenderer.setGalaDevice(iQiyiDevice);

        }
    }

    /**
     * The stored description content is cleared, then the description XML is read back and the MD5
     * of its UTF-8 bytes is stored, so the hash is computed after the name change.
     */
    public void setName(String hostname) {
        mHostName = hostname;
        if (mMediaRenderer != null) {
            mMediaRenderer.setFriendlyName(mHostName);
            mMediaRenderer.setDescriptionXmlContent("");
            byte[] descriptionXmlBytes = mMediaRenderer.getDescriptionXml().getBytes(StandardCharsets.UTF_8);
            mMediaRenderer.setDescriptionXmlMd5(MD5Util.getMd5(descriptionXmlBytes, descriptionXmlBytes.length));
        }
    }

    /**
     * Uses the same empty checks as start but applies them at once; the receiver's init calls this
     * before the service is started.
     */
    public void setDeviceId(String deviceId, String pcba) {

        if (!TextUtils.isEmpty(deviceId)) {
            mMediaRenderer.setTVGUOSN(deviceId);
        }
        if (!TextUtils.isEmpty(pcba)) {
            mMediaRenderer.setTVGUOPCBA(pcba);
        }

    }


}
