/*
 * Wraps a SimpleQimoReceiver behind one process-wide object and forwards each request to it as a
 * named command through controlCommand, casting the returned Object to the type the caller
 * expects. setQimoReceiver has to run before the forwarding methods, because they dereference the
 * stored receiver without a null check. startQimoService picks a local address pair from
 * NetProfileUtil, starts the service with the first element and, on success, reports the second
 * element to PSServiceManager. Playback events reach the receiver either through the direct
 * playback methods or through onSendVideoEvent, which maps the two event codes onto them.
 */
package com.landerel.gala.qimo;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.landerel.gala.PSConfigInfo;
import com.landerel.gala.PSServiceManager;
import com.landerel.gala.util.CommonUtil;
import com.landerel.gala.util.NetProfileUtil;
import com.landerel.qimo.SimpleQimoReceiver;
import com.landerel.qplay.QPlayTrack;

import java.util.Vector;
import java.util.concurrent.ConcurrentSkipListSet;

public class QimoHandler {

    private static final String TAG = QimoHandler.class.getSimpleName();
    public static final int QIMO_EVENT_PAUSE = 1;
    public static final int QIMO_EVENT_PLAYING = 2;
    private SimpleQimoReceiver mQimoReceiver;
    private static QimoHandler instance = null;

    /**
     * Lazily creates the shared instance; synchronized so concurrent first calls cannot each
     * create one through this method.
     */
    public static synchronized QimoHandler getInstance() {
        if (instance == null) {
            instance = new QimoHandler();
        }
        return instance;
    }

    /**
     * Every later forwarding call uses this reference, so replacing it redirects all subsequent
     * commands.
     */
    public void setQimoReceiver(final SimpleQimoReceiver receiver) {
        mQimoReceiver = receiver;
    }

    public void onInit(String deviceSn, String pcba, int qiyiVersion, int qiyiDevice) {
        mQimoReceiver.controlCommand("init", deviceSn, pcba, qiyiVersion, qiyiDevice);
    }

    /**
     * Returns false without contacting the receiver when context or config is null, or when no
     * usable address is found.
     */
    public boolean startQimoService(Context context, PSConfigInfo psConfigInfo) {
        boolean ret = false;
        if (context != null && psConfigInfo != null) {
            String[] serverIp;
            // An empty targetInterface lets NetProfileUtil choose the address; otherwise only the
            // named interface is queried.
            if (TextUtils.isEmpty(psConfigInfo.targetInterface)) {
                serverIp = NetProfileUtil.getIp(context);
            } else {
                serverIp = NetProfileUtil.getIp(context, psConfigInfo.targetInterface);
            }
            // The result must be a two-element array with a non-empty first element; the first
            // goes to the service and the second only to PSServiceManager after a successful
            // start.
            if (serverIp != null && serverIp.length == 2 && !TextUtils.isEmpty(serverIp[0])) {
                // featureBitmap must parse as a decimal int or NumberFormatException escapes; the
                // reply is unboxed, so the receiver must answer with a non-null Boolean.
                ret = (Boolean)mQimoReceiver.controlCommand("startQimoService", serverIp[0], CommonUtil.DEVICE_VERSION, psConfigInfo.iconPath,
                        psConfigInfo.uuid, psConfigInfo.hardOper, psConfigInfo.deviceName, psConfigInfo.deviceId, "", ""
                        , Integer.parseInt(psConfigInfo.featureBitmap));

                if (ret) {
                    // published a qimo service
                    PSServiceManager.getInstance().onQimoServicePublished(serverIp[1]);
                }
            } else {
                Log.d(TAG, "onStart qimo fail! no serverIp");
            }
        }
        return ret;
    }

    public boolean stopQimoService() {
        return (Boolean)mQimoReceiver.controlCommand("stopQimoService");
    }

    /**
     * The host command is sent before startPushService; featureBitmap is passed here as a string,
     * while the other two starters parse it to an int.
     */
    public boolean startPushService(Context context, PSConfigInfo psConfigInfo) {
        mQimoReceiver.controlCommand("setImHost", "http://im-host.example");
        return (Boolean)mQimoReceiver.controlCommand("startPushService", context, "1", psConfigInfo.deviceId, "IM", CommonUtil.DEVICE_VERSION,
                psConfigInfo.deviceName, psConfigInfo.featureBitmap, "", String.valueOf(psConfigInfo.hardOper));
    }

    public boolean stopPushService() {
        return (Boolean)mQimoReceiver.controlCommand("stopPushService");
    }

    /**
     * Both DEVICE_VERSION and featureBitmap are parsed as decimal ints, so either one being
     * non-numeric throws NumberFormatException before any command is sent.
     */
    public boolean startBLEModule(Context context, PSConfigInfo psConfigInfo) {
        return (Boolean)mQimoReceiver.controlCommand("startBleModule", context, 1, Integer.parseInt(CommonUtil.DEVICE_VERSION), Integer.parseInt(psConfigInfo.featureBitmap),
                psConfigInfo.deviceName);
    }

    public boolean stopBLEModule() {
        return (Boolean)mQimoReceiver.controlCommand("stopBleModule");
    }

    public void clear() {
        mQimoReceiver.controlCommand("clear");
    }

    public void setDeviceName(String deviceName) {
        mQimoReceiver.controlCommand("setDeviceName", deviceName);
    }

    public Vector<String> getClientList() {
        return (Vector<String>)mQimoReceiver.controlCommand("getClientList");
    }

    public void onStopDLNA() {
        mQimoReceiver.controlCommand("onStopDLNA");
    }

    public void onStoped() {
        mQimoReceiver.controlCommand("onStoped");
    }

    public void onPaused() {
        mQimoReceiver.controlCommand("onPaused");
    }

    public void onPlaying() {
        mQimoReceiver.controlCommand("onPlaying");
    }

    public void onContinued() {
        mQimoReceiver.controlCommand("onContinued");
    }

    public void onStopQplay() {
        mQimoReceiver.controlCommand("onStopQplay");
    }

    public void notifyDLNAVolumeState(int volume, boolean mute) {
        mQimoReceiver.controlCommand("notifyDLNAVolumeState", volume, mute);
    }

    public void NotifyMessage(String message, boolean toApp) {
        mQimoReceiver.controlCommand("NotifyMessage", message, toApp);
    }

    /**
     * Maps QIMO_EVENT_PLAYING to onPlaying and QIMO_EVENT_PAUSE to onPaused; any other code is
     * ignored.
     */
    public void onSendVideoEvent(int event) {
        switch (event) {
            case QIMO_EVENT_PLAYING:
                onPlaying();
                break;
            case QIMO_EVENT_PAUSE:
                onPaused();
                break;
        }
    }

    /**
     * A null reply counts as zero clients; otherwise the reply is treated as a set and its size is
     * returned.
     */
    public int getBindClientNumber() {
        ConcurrentSkipListSet set = (ConcurrentSkipListSet)mQimoReceiver.controlCommand("getPushServiceClients");
        if (set == null) {
            return 0;
        }
        return set.size();
    }

    public QPlayTrack getQPlayTrack(int number) {
        return (QPlayTrack)mQimoReceiver.controlCommand("getQPlayTrack", number);
    }

    public String getLanderelIP() {
        return (String)mQimoReceiver.controlCommand("getLanderelIP");
    }

}
