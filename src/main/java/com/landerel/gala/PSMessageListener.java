/*
 * Declares what the service calls on the host's player: starting one media item or a play list,
 * playback and volume controls, seeks, and queries for position, duration, volume, rate and mute.
 * It also covers mirror-surface handling, lyric and audio-info updates, and storing pushed audio
 * albums or images. QimoMessageListener, QPlayController and StandardDLNAController turn incoming
 * commands into these calls, and controlCommand carries commands by name, such as the connect
 * notice.
 */
package com.landerel.gala;

import android.view.Surface;

import com.landerel.gala.qimo.QimoExecutionResult;
import com.landerel.gala.util.MediaInfo;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * What the service asks of the host's player: pushes, remote controls and queries.
 */
public interface PSMessageListener {

    /**
     * QimoMessageListener counts a null result, or one with result false, as a failed push.
     */
    QimoExecutionResult onStart(MediaInfo mediaInfo);

    boolean onSetPlayList(List<MediaInfo> array, int index);

    void onStop();

    void onClickPlayback();

    void onPause();

    /**
     * position is in milliseconds as the controllers pass it.
     */
    void onSeekTo(int position);

    void onResume();

    int onGetDuration();

    int onGetPosition();

    void onVolumeUp();

    void onVolumeDown();

    QimoExecutionResult onSetRes(String res);

    void onSeekLeft();

    void onSeekRight();

    Object controlCommand(String command, Object... args) throws Exception;

    boolean onSetPlayMode(int mode);

    boolean onGetMuteState();

    boolean onSetVolume(int volume);

    int onGetVolume();

    boolean onPlayNext();

    boolean onPlayLast();

    int onGetStopDelay();

    void onSetEpisodeExit(String first, String second);

    void onSetDelayExit(long delay, String extra);

    Surface onGetMirrorSurface();

    void onChangeMirrorSurfaceSize(int width, int height);

    void onSeekLeftContinuousStart();

    void onSeekRightContinuousStart();

    void onSeekContinuousEnd();

    void onUpdateLyric(String lyric);

    void onUpdateAudioInfo(MediaInfo.AudioInfo audioInfo);

    void onSetVideoSpeed(String speed);

    void onChangePictureSize(double first, double second, double third);

    boolean onSetDolby(boolean dolby);

    void onSetRate(float rate);

    float onGetRate();

    boolean onChangeWatchTa(String first, String second);

    String onSaveAudioAlbum(String name, ByteArrayOutputStream byteArrayOutputStream);

    void onStoreImage(String name, ByteArrayOutputStream byteArrayOutputStream);
}
