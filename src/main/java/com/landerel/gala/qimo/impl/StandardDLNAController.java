/*
 * Receives the standard DLNA renderer's commands by name through controlCommand, which hands them
 * with their arguments to a CommandExecutor built over this object. Launch commands convert the
 * DLNAMedia into a video, audio or picture MediaInfo with CommonUtil, register it with
 * PSResourceManager and then start it. The other commands pass controls and queries straight to
 * the PSMessageListener, except getMediaSource, which goes to PSServiceManager's video-source map.
 */
package com.landerel.gala.qimo.impl;

import android.util.Log;

import com.landerel.dlna.DLNAMedia;
import com.landerel.gala.PSMessageListener;
import com.landerel.gala.PSResourceManager;
import com.landerel.gala.PSServiceManager;
import com.landerel.gala.util.CommonUtil;
import com.landerel.gala.util.MediaInfo;
import com.landerel.utils.CommandExecutor;

/**
 * Turns the standard DLNA listener's commands into calls on the PSMessageListener. Each pushed
 * item becomes a MediaInfo, is registered with PSResourceManager and then started.
 */
public class StandardDLNAController {
    private static final String TAG = StandardDLNAController.class.getSimpleName();

    private PSMessageListener mBaseListener;
    private CommandExecutor commandExecutor;

    public StandardDLNAController(PSMessageListener baseListener) {
        mBaseListener = baseListener;
        commandExecutor = new CommandExecutor(this);
    }

    /**
     * Any exception from the executor is logged and becomes null.
     */
    public Object controlCommand(String command, Object... args) {
        try {
            // Any failure of invoke is logged and returned as null, so a caller expecting a
            // boolean or int result must allow for null.
            return commandExecutor.invoke(command, args);
        } catch (Exception e) {
            Log.e(TAG, "controlCommand error: " + command, e);
            return null;
        }
    }

    private void start(MediaInfo mediaInfo) {
        Log.i(TAG, "start " + mediaInfo);
        // Registering before onStart keeps the same order as the qimo push; the player's answer to
        // onStart is not read.
        PSResourceManager.getInstance().addResource(mediaInfo);
        mBaseListener.onStart(mediaInfo);
    }

    @CommandExecutor.Command
    public void launchVideoPlayer(DLNAMedia media) {
        start(CommonUtil.transformDLNAVideo(media));
    }

    @CommandExecutor.Command
    public void launchAudioPlayer(DLNAMedia media) {
        start(CommonUtil.transformDLNAAudio(media));
    }

    @CommandExecutor.Command
    public void launchImagePlayer(DLNAMedia media) {
        start(CommonUtil.transformDLNAPicture(media));
    }

    @CommandExecutor.Command
    public void resume() {
        mBaseListener.onResume();
    }

    @CommandExecutor.Command
    public void pause() {
        mBaseListener.onPause();
    }

    @CommandExecutor.Command
    public void exitPlayer() {
        mBaseListener.onStop();
    }

    /**
     * position in milliseconds.
     */
    @CommandExecutor.Command
    public void onVideoPlayerSeek(int position) {
        mBaseListener.onSeekTo(position);
    }

    @CommandExecutor.Command
    public boolean GetMute() {
        // Queries return whatever the player gives; nothing is cached here.
        return mBaseListener.onGetMuteState();
    }

    @CommandExecutor.Command
    public int GetVolume() {
        return mBaseListener.onGetVolume();
    }

    @CommandExecutor.Command
    public boolean SetVolume(int volume) {
        return mBaseListener.onSetVolume(volume);
    }

    /**
     * Milliseconds.
     */
    @CommandExecutor.Command
    public int getCurrPos() {
        return mBaseListener.onGetPosition();
    }

    @CommandExecutor.Command
    public int getDuration() {
        return mBaseListener.onGetDuration();
    }

    /**
     * The source name of the URI from the video-source map ("" or "unknown" when none).
     */
    @CommandExecutor.Command
    public String getMediaSource(String uri) {
        return PSServiceManager.getVideoSource(uri);
    }
}
