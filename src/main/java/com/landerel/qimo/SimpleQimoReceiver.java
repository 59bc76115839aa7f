/*
 * Offers the receiver's operations as named commands: controlCommand hands a command name and its
 * arguments to a CommandExecutor built around this object, which dispatches to the methods marked
 * @CommandExecutor.Command. Most commands forward to the shared QimoHelper, DLNAListenerHandler or
 * QPlayListenerImpl instances taken in the constructor. The expected order is init, which installs
 * listeners and device ids, then startQimoService, and finally stopQimoService. Playback-state
 * commands are passed on to the DLNA handler.
 */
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
     * Returns the command's result. If dispatch fails or the called method throws, the error is
     * logged and its stack trace printed, not rethrown, and null is returned.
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
     * Must run before startQimoService, since the helper only stores callbacks until start. The
     * handler receives a new StandardDLNAListenerImpl and the QPlay listener and is registered as
     * the renderer's DLNA callback. The same StandardDLNAListenerImpl is also registered directly
     * for AV transport events.
     */
    @CommandExecutor.Command
    public void init(String deviceSn, String pcba, int qiyiVersion, int qiyiDevice) {
        StandardDLNAListenerImpl dlnaListener = new StandardDLNAListenerImpl();
        mDLNAHandler.setStandardDLNAListener(dlnaListener);
        mDLNAHandler.setQPlayDLNAListener(mQPlayListener);
        mQimoHelper.registerDLNACallback(mDLNAHandler);
        mQimoHelper.registerQPlayCallback(mQPlayListener);
        mQimoHelper.registerAVTransportCallback(dlnaListener);
        mQimoHelper.setDeviceId(deviceSn, pcba);
        mQimoHelper.setIQiyiVersion(qiyiVersion);
        mQimoHelper.setIQiyiDevice(qiyiDevice);
    }

    @CommandExecutor.Command
    public QPlayTrack getQPlayTrack(int currentTrack) {
        return QPlayListenerImpl.getInstance().getQPlayTrack(currentTrack);
    }

    @CommandExecutor.Command
    public boolean startQimoService(String serverIp, String version, String iconPath,
                                    String uuid, long marketChannel, String hostName, String sn, String pcba, String linkedIp, int featureBitmap) {
        Log.d(TAG, "startQimoService");
        return mQimoHelper.start(serverIp, version, iconPath, uuid, marketChannel, hostName, sn, pcba, linkedIp, featureBitmap);
    }

    @CommandExecutor.Command
    public boolean stopQimoService() {
        Log.d(TAG, "stopQimoService");
        return mQimoHelper.stop();
    }


    /**
     * Only this object's references are dropped; the shared singletons themselves are not stopped
     * or reset here.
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


    /**
     * Playback state changes are passed on to the DLNA handler, which was given the standard and
     * QPlay listeners in init.
     */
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

    /**
     * Marks the link time in the helper. The address that reaches the renderer is the linkedIp
     * argument of startQimoService, sent with this time stamp.
     */
    @CommandExecutor.Command
    public void setLinkedIP(String ip) {
        mQimoHelper.setLinkedIP(ip);
    }

    /**
     * Reads the renderer from the QimoHelper singleton rather than the field; the volume and mute
     * values go to its rendering control.
     */
    @CommandExecutor.Command
    public void notifyDLNAVolumeState(int volume, boolean mute) {
        MediaRenderer mediaRenderer = QimoHelper.getInstance().getMediaRenderer();
        if (mediaRenderer != null) {
            mediaRenderer.getRenderingControl().setVolumeState(volume, mute);
        }
    }

    @CommandExecutor.Command
    public void NotifyMessage(String message, boolean toApp) {
        mQimoHelper.NotifyMessage(message, toApp);
    }

    @CommandExecutor.Command
    public String getLanderelIP() {
        return mQimoHelper.getLanderelIP();
    }


    @CommandExecutor.Command
    public boolean startBleModule(Context context, int mode, int ver, int fea, String name) {
        // The renderer runs the BLE module itself; the context, mode, version, feature and name
        // values are passed through unchanged, as is the boolean result.
        return mQimoHelper.getMediaRenderer().startBleModule(context, mode, ver, fea, name);
    }

    @CommandExecutor.Command
    public boolean stopBleModule() {
        return mQimoHelper.getMediaRenderer().stopBleModule();
    }

}
