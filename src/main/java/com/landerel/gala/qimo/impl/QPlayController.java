package com.landerel.gala.qimo.impl;

import android.util.Log;

import com.landerel.gala.PSMessageListener;
import com.landerel.gala.PSResourceManager;
import com.landerel.gala.util.CommonUtil;
import com.landerel.gala.util.MediaInfo;
import com.landerel.qplay.QPlayTrack;
import com.landerel.utils.CONSTANTS;
import com.landerel.utils.CommandExecutor;

/**
 * Turns the QPlay listener's commands into calls on the PSMessageListener.
 */
public class QPlayController {
    private static final String TAG = QPlayController.class.getSimpleName();

    private PSMessageListener mBaseListener;
    private CommandExecutor commandExecutor;

    public QPlayController(PSMessageListener baseListener) {
        mBaseListener = baseListener;
        commandExecutor = new CommandExecutor(this);
    }

    /**
     * Any exception from the executor is logged and becomes null.
     */
    public Object controlCommand(String command, Object... args) {
        try {
            return commandExecutor.invoke(command, args);
        } catch (Exception e) {
            Log.e(TAG, "controlCommand error: " + command, e);
            return null;
        }
    }

    /**
     * Answers whether the player took the track.
     */
    @CommandExecutor.Command
    public boolean startPlayer(QPlayTrack track) {
        MediaInfo mediaInfo = CommonUtil.transformQPlayAudio(track);
        Log.i(TAG, "startPlayer " + mediaInfo);
        PSResourceManager.getInstance().addResource(mediaInfo);
        return mBaseListener.onStart(mediaInfo).result;
    }

    /**
     * playImmediately: a delayed exit was pending and is now cancelled.
     */
    @CommandExecutor.Command
    public void Play(boolean playImmediately) {
        mBaseListener.onResume();
    }

    @CommandExecutor.Command
    public void Pause() {
        mBaseListener.onPause();
    }

    /**
     * position in milliseconds.
     */
    @CommandExecutor.Command
    public void Seek(int position) {
        mBaseListener.onSeekTo(position);
    }

    @CommandExecutor.Command
    public void exit() {
        mBaseListener.onStop();
    }

    /**
     * size and next describe the queue; only the play mode reaches the player.
     */
    @CommandExecutor.Command
    public boolean setNextMedia(int size, int next, CONSTANTS.PlayMode mode) {
        Log.d(TAG, "setNextMedia size=" + size + ", next=" + next + ", mode=" + mode);
        int playMode;
        switch (mode) {
            case SINGLE_LOOP:
                playMode = MediaInfo.PLAY_MODE_SINGLE_LOOP;
                break;
            case LIST_LOOP:
                playMode = MediaInfo.PLAY_MODE_LIST_LOOP;
                break;
            default:
                playMode = MediaInfo.PLAY_MODE_NORMAL;
                break;
        }
        return mBaseListener.onSetPlayMode(playMode);
    }

    /**
     * lyric is "songID#lyric text".
     */
    @CommandExecutor.Command
    public void updateQplayLyric(String lyric) {
        mBaseListener.onUpdateLyric(lyric);
    }
}
