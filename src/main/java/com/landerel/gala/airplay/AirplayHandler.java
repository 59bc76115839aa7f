/*
 * Holds one shared instance that forwards AirPlay commands by name, with their arguments, to a
 * SimpleAirplayReceiver through controlCommand, and casts the reply where a value is returned.
 * setAirplayReceiver must run before any forwarding method, since those methods dereference the
 * receiver. Two flags are kept apart from the receiver. AirplayController sets
 * mStopVideoFromAirplay when a stop comes from the sender and clears isVideoPlaying on each
 * accepted video launch, while onSendVideoEvent sets isVideoPlaying on a playing event.
 * onExitVideoPlayer reads both flags to decide whether to send the stopped event.
 */
package com.landerel.gala.airplay;

import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.landerel.airplay.SimpleAirplayReceiver;
import com.landerel.gala.PSConfigInfo;

import java.io.File;

/*
 * forwards airplay commands to the SimpleAirplayReceiver
 */
public class AirplayHandler {

    private static final String TAG = AirplayHandler.class.getSimpleName();
    private static AirplayHandler instance;
    /**
     * Set by AirplayController.exitVideoPlayer before it stops the player, then consumed and reset
     * by onExitVideoPlayer.
     */
    private boolean mStopVideoFromAirplay;
    /**
     * Becomes true only through onSendVideoEvent with AIRPLAY_PLAYING. It is cleared by
     * setVideoPlaying(false), not by onExitVideoPlayer.
     */
    private boolean isVideoPlaying;

    private SimpleAirplayReceiver mAirplayReceiver;

    /**
     * Event strings passed to the receiver by onSendVideoEvent and onExitPicturePlayer.
     */
    public final static String AIRPLAY_PLAYING = "playing";
    public final static String AIRPLAY_PAUSED = "paused";
    public final static String AIRPLAY_STOPPED = "stopped";
    public final static String AIRPLAY_LOADING = "loading";

    private AirplayHandler() {
        mStopVideoFromAirplay = false;
        isVideoPlaying = false;
    }

    /**
     * Creates the single instance on first use; because the method is synchronized, concurrent
     * first callers get the same object.
     */
    public static synchronized AirplayHandler getInstance() {
        if (instance == null) {
            instance = new AirplayHandler();
        }
        return instance;
    }

    public void setAirplayReceiver(SimpleAirplayReceiver airplayReceiver) {
        mAirplayReceiver = airplayReceiver;
    }

    public void exitMirrorMode() {
        mAirplayReceiver.controlCommand("exitMirrorMode");
    }

    public void setMirrorSurface(Surface surface) {
        // A null surface is ignored rather than sent.
        if (null != surface) {
            mAirplayReceiver.controlCommand("setMirrorSurface", surface);
        }
    }

    public void onExitVideoPlayer() {
        Log.v(TAG, "onExitVideoPlayer:mStopVideoFromAirplay=" + mStopVideoFromAirplay + ",isVideoPlaying="
                + isVideoPlaying);
        // The stopped event goes out only when playback had started and the stop did not come from
        // the sender. The flag is reset either way, so each marking covers one exit.
        if (!mStopVideoFromAirplay && isVideoPlaying) {
            onSendVideoEvent(AIRPLAY_STOPPED);
        }
        mStopVideoFromAirplay = false;
    }

    public void onCloseVideoChannel() {
        Log.d(TAG, "onCloseVideoChannel");
        mAirplayReceiver.controlCommand("onCloseVideoChannel");
    }

    public void onExitAudioPlayer() {
        Log.d(TAG, "onExitAudioPlayer");
        mAirplayReceiver.controlCommand("onExitAudioPlayer");
    }

    public void onCloseAudioChannel() {
        Log.d(TAG, "onCloseAudioChannel");
        mAirplayReceiver.controlCommand("onCloseAudioChannel");
    }

    public void onExitPicturePlayer() {
        Log.d(TAG, "onExitPicturePlayer");
        mAirplayReceiver.controlCommand("onExitPicturePlayer", AIRPLAY_STOPPED);
    }

    public void setStopVideoFromAirplay(boolean val) {
        mStopVideoFromAirplay = val;
    }

    public void setVideoPlaying(boolean playing) {
        isVideoPlaying = playing;
    }

    public void setMirrorDebugEnable(boolean enable) {
        mAirplayReceiver.controlCommand("setMirrorDebugEnable", enable);
    }

    public void changeHostName(String hostname) {
        mAirplayReceiver.controlCommand("changeHostName", hostname);
    }

    public boolean startAirplayService(PSConfigInfo config) {
        Log.i(TAG, "Register callbcak...");

        String adapterPath = config.targetInterface;
        // cachePath must already exist or be creatable with mkdir, which makes only the last level
        // of the path; otherwise the service is not started.
        File file = new File(config.cachePath);
        if (!file.exists()) {
            if (!file.mkdir()) {
                Log.e(TAG, "airplayDir create fail!");
                return false;
            }
        }

        // The reply is unboxed from Boolean, so a null reply throws NullPointerException.
        boolean result = (Boolean) mAirplayReceiver
                .controlCommand("startService", adapterPath, "Reflections", "Reflections", config.deviceName, true,
                        true, 0, config.cachePath);
        Log.i(TAG, "Start Airplay Service...[" + (result ? "Success" : "Fail") + "]");

        return result;
    }

    public void stopAirplayService() {
        boolean result = (Boolean) mAirplayReceiver.controlCommand("stopService");

        Log.i(TAG, "Stop Airplay Service...[" + (result ? "Success" : "Fail") + "]");
    }

    public void onSetPcmBlock(boolean isBlocked) {
        mAirplayReceiver.controlCommand("onSetPcmBlock", isBlocked);
    }

    public void onVideoPlayFinished(boolean isFinished) {
        mAirplayReceiver.controlCommand("onVideoPlayFinished", isFinished);
    }

    public void onSendVideoEvent(String event) {
        // Only AIRPLAY_PLAYING changes local state; every event, that one included, is still
        // forwarded.
        if (TextUtils.equals(event, AIRPLAY_PLAYING)) {
            isVideoPlaying = true;
        }
        mAirplayReceiver.controlCommand("onSendVideoEvent", event);
    }

    public void onSetMirrorQuality(int quality) {
        mAirplayReceiver.controlCommand("onSetMirrorQuality", quality);
    }

    public void onNotifyVideoPlayStopped() {
        mAirplayReceiver.controlCommand("onNotifyVideoPlayStopped");
    }

    public int onGetMirrorQuality() {
        // The Integer reply is unboxed here, as it is in getMirrorPort.
        return (Integer) mAirplayReceiver.controlCommand("onGetMirrorQuality");
    }

    public void onMuteAudio(boolean isMuted) {
        mAirplayReceiver.controlCommand("onMuteAudio", isMuted);
    }

    public void onStopVideoPlayer() {
        mAirplayReceiver.controlCommand("onStopVideoPlayer");
    }

    public int getMirrorPort() {
        return (Integer) mAirplayReceiver.controlCommand("getMirrorPort");
    }

    public void clearListener() {
        mAirplayReceiver.controlCommand("clearListener");
    }

    public void setAudioEnable(boolean val) {
        mAirplayReceiver.controlCommand("setAudioEnable", val);
    }

}
