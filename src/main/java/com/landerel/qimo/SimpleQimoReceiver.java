package com.landerel.qimo;

import android.content.Context;
import android.util.Log;

import com.norlelor.android.dlna.sdk.mediarenderer.MediaRenderer;
import com.landerel.dlna.DLNAListenerHandler;
import com.landerel.dlna.StandardDLNAListenerImpl;
import com.landerel.qplay.QPlayListenerImpl;
import com.landerel.qplay.QPlayTrack;
import com.landerel.utils.CommandExecutor;

import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

public class SimpleQimoReceiver {

    private static final String TAG = SimpleQimoReceiver.class.getSimpleName();

    private CommandExecutor mCommandExecutor;

    private static SimpleQimoReceiver mReceiver;

    private QimoHelper mQimoHelper;

    private DLNAListenerHandler mDLNAHandler;

    private QPlayListenerImpl mQPlayListener;

    public static synchronized SimpleQimoReceiver getInstance() {
        if (mReceiver == null) {
            mReceiver = new SimpleQimoReceiver();
        }
        return mReceiver;
    }

    private SimpleQimoReceiver() {
        mCommandExecutor = new CommandExecutor(this);

        mQimoHelper = QimoHelper.getInstance();
        mDLNAHandler = DLNAListenerHandler.getInstance();
        mQPlayListener = QPlayListenerImpl.getInstance();
    }

    /**
     * Invocation errors are logged and not rethrown; the caller gets null instead.
     */
    public Object controlCommand(String command, Object... params) {
        try {
            return mCommandExecutor.invoke(command, params);
        } catch (CommandExecutor.InvocationException e) {
            Log.e(TAG, "controlCommandError:");
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            Log.e(TAG, "controlCommandError:");
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Must run before startQimoService, because start() pushes the registered listeners to the
     * renderer. The same StandardDLNAListenerImpl serves both the handler's standard DLNA path and
     * AV transport.
     */
    @CommandExecutor.Command
    public void init(String deviceSn, String deviceId, int qiyiVersion, int qiyiDevice) {
        StandardDLNAListenerImpl dlnaListener = new StandardDLNAListenerImpl();
        mDLNAHandler.setStandardDLNAListener(dlnaListener);
        mDLNAHandler.setQPlayDLNAListener(mQPlayListener);
        mQimoHelper.registerDLNACallback(mDLNAHandler);
        mQimoHelper.registerQPlayCallback(mQPlayListener);
        mQimoHelper.registerAVTransportCallback(dlnaListener);
        mQimoHelper.setDeviceId(deviceSn, deviceId);
        mQimoHelper.setIQiyiVersion(qiyiVersion);
        mQimoHelper.setIQiyiDevice(qiyiDevice);
    }

    @CommandExecutor.Command
    public QPlayTrack getQPlayTrack(int currentTrack) {
        return QPlayListenerImpl.getInstance().getQPlayTrack(currentTrack);
    }

    @CommandExecutor.Command
    public boolean startQimoService(String initName, String version, String iconPath,
                                    String LoginData, long MARKET_CHANNEL, String hostName, String sn, String pcba, String isLinkedIp, int TVGUOFEATUREBITMAP) {
        Log.d(TAG, "startQimoService");
        return mQimoHelper.start(initName, version, iconPath, LoginData, MARKET_CHANNEL, hostName, sn, pcba, isLinkedIp, TVGUOFEATUREBITMAP);
    }

    @CommandExecutor.Command
    public boolean stopQimoService() {
        Log.d(TAG, "stopQimoService");
        return mQimoHelper.stop();
    }


    /**
     * Nothing here reassigns these fields. After clear, the commands that use them throw
     * NullPointerException, and getInstance keeps returning this same object.
     */
    @CommandExecutor.Command
    public void clear() {
        mQimoHelper = null;
        mDLNAHandler = null;
        mQPlayListener = null;
    }


    @CommandExecutor.Command
    public void setDeviceName(String deviceName) {
        mQimoHelper.setName(deviceName);
    }

    @CommandExecutor.Command
    public Vector<String> getClientList() {
        return mQimoHelper.getClientList();
    }


    @CommandExecutor.Command
    public void onStopDLNA() {
        mDLNAHandler.onStopDLNA();
    }


    @CommandExecutor.Command
    public void onStoped() {
        mDLNAHandler.onStoped();
    }

    @CommandExecutor.Command
    public void onPaused() {
        mDLNAHandler.onPaused();
    }

    @CommandExecutor.Command
    public void onPlaying() {
        mDLNAHandler.onPlaying();
    }

    @CommandExecutor.Command
    public void onContinued() {
        mDLNAHandler.onContinued();
    }

    @CommandExecutor.Command
    public void onStopQplay() {
        mDLNAHandler.onStopQplay();
    }

    @CommandExecutor.Command
    public void setLinkedIP(String ip) {
        mQimoHelper.setLinkedIP(ip);
    }

    @CommandExecutor.Command
    public void notifyDLNAVolumeState(int soundPlayer, boolean mute) {
        // Uses QimoHelper.getInstance() instead of mQimoHelper, so this command still works after
        // clear().
        MediaRenderer mediaRenderer = QimoHelper.getInstance().getMediaRenderer();
        if (mediaRenderer != null) {
            mediaRenderer.getRenderingControl().setVolumeState(soundPlayer, mute);
        }
    }

    @CommandExecutor.Command
    public void NotifyMessage(String channel, boolean enable) {
        mQimoHelper.NotifyMessage(channel, enable);
    }

    @CommandExecutor.Command
    public String getLanderelIP() {
        return mQimoHelper.getLanderelIP();
    }


    @CommandExecutor.Command
    public boolean startBleModule(Context context, int mode, int advInterval, int advWindow, String channel) {
        return mQimoHelper.getMediaRenderer().startBleModule(context, mode, advInterval, advWindow, channel);
    }

    @CommandExecutor.Command
    public boolean stopBleModule() {
        return mQimoHelper.getMediaRenderer().stopBleModule();
    }

}
