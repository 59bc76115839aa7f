/*
 * Receives playback commands from the phone through PSMessageListener and forwards them to the
 * player callback that MSCallbacks supplies, keeping MultiScreenHelper's session, playing media
 * and playlist in step. Seeking is coordinated through SeekCounter: an accepted seek starts it, a
 * new video finishes it, and position queries return -1 while it is active. Key-style commands
 * such as volume, playback and left/right seeking are sent as key codes through an MSKeyUtils
 * instance. Many of the interface's remaining methods do nothing or return a fixed value.
 */
package com.norlelor.multiscreen.dmr;

import android.view.Surface;

import com.norlelor.multiscreen.dmr.logic.MSCallbacks;
import com.norlelor.multiscreen.dmr.model.msg.PushVideo;
import com.norlelor.multiscreen.dmr.model.type.Action;
import com.norlelor.multiscreen.dmr.util.MSKeyUtils;
import com.norlelor.multiscreen.dmr.util.MSLog;
import com.norlelor.multiscreen.dmr.util.MSLog.LogType;
import com.norlelor.video.lib.framework.core.utils.StringUtils;
import com.landerel.gala.PSCallbackInfoManager;
import com.landerel.gala.PSMessageListener;
import com.landerel.gala.qimo.QimoExecutionResult;
import com.landerel.gala.util.MediaInfo;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class PSListenerImpl implements PSMessageListener {
	/**
	 * Per-listener key sender used by the key-style commands.
	 */
	private MSKeyUtils mGalaKeyDispatch = new MSKeyUtils();

	public QimoExecutionResult onStart(MediaInfo mediaInfo) {
		MSLog.log("onStart mediainfo=" + mediaInfo.session + ", type = "
				+ mediaInfo.mediaType, LogType.MS_FROM_PHONE);

		QimoExecutionResult qimoExecutionResult = new QimoExecutionResult();

        // Any stored playlist is cleared on every start, even when the media type is rejected
        // below.
        MultiScreenHelper.getInstance().setPlayList(null);
		if (mediaInfo.mediaType == MediaInfo.MEDIA_TYPE_VIDEO) {
			MSLog.log("start play video:" + mediaInfo.videoInfo, LogType.MS_FROM_PHONE);

			// Stop is reported for the previous session before the new session and playing media
			// replace it, so the phone side sees the old playback end.
			String oldSession = MultiScreenHelper.getInstance().getSession();
			if (!StringUtils.isEmpty(oldSession)) {
				PSCallbackInfoManager.getInstance().setMediaStop(oldSession);
			}
			MultiScreenHelper.getInstance().setSession(mediaInfo.videoInfo.tvId, mediaInfo.session);
			MultiScreenHelper.getInstance().setPlayingMedia(mediaInfo);
			
			IGalaMSExpand iGalaMS = MSCallbacks.getGalaMS();

			PushVideo pushVideo = new PushVideo(mediaInfo.videoInfo, mediaInfo.session);

			iGalaMS.onPushVideoEvent(pushVideo);
			// A newly started video marks any seek in progress on SeekCounter as finished.
			SeekCounter.getSeekCounter().finishSeek();

			qimoExecutionResult.result = true;
		} else {
			MSLog.log("not support mediaType=" + mediaInfo.mediaType, LogType.MS_FROM_PHONE);

			qimoExecutionResult.result = false;
		}
		return qimoExecutionResult;
	}

    @Override
    public boolean onSetPlayList(List<MediaInfo> array, int index) {
        MSLog.log("onSetPlayList, size = " + array.size(), LogType.MS_FROM_PHONE);

        if (array.size() > 0) {
            if (MultiScreenHelper.getInstance().getPlaylist() != null && MultiScreenHelper.getInstance().getPlaylist().size() != 0) {
                MSLog.log("onSetPlayList, had list, return");
                return false;
            }

            List<PushVideo> playListArray = new ArrayList<PushVideo>(array.size());
            for (MediaInfo info : array) {
                if (info.mediaType == MediaInfo.MEDIA_TYPE_VIDEO) {
                    PushVideo pushVideo = new PushVideo(info.videoInfo, info.session);
                    playListArray.add(pushVideo);
                }
            }

            MSLog.log("onSetPlayList, real video size = " + playListArray.size(), LogType.MS_FROM_PHONE);

            MultiScreenHelper.getInstance().setPlayList(array);

            IGalaMSExpand iGalaMS = MSCallbacks.getGalaMS();
            iGalaMS.onPushPlayList(playListArray);
            return true;
        }

        return false;
    }

    /**
     * The player is sent BACK first, then the playing media is cleared; the session itself is kept
     * and only reported as stopped.
     */
    public void onStop() {
		MSLog.log("onStop", LogType.MS_FROM_PHONE);

		IGalaMSExpand iGalaMS = MSCallbacks.getGalaMS();
		iGalaMS.onActionChanged(Action.BACK);

		MultiScreenHelper.getInstance().setPlayingMedia(null);
		String session = MultiScreenHelper.getInstance().getSession();
		if (!StringUtils.isEmpty(session)) {
			PSCallbackInfoManager.getInstance().setMediaStop(session);
		}
	}

	public void onClickPlayback() {
		MSLog.log("playback", LogType.MS_FROM_PHONE);
		IGalaMSExpand iGalaMS = MSCallbacks.getGalaMS();
		mGalaKeyDispatch.send(MSKeyUtils.KEY_PLAYBACK, iGalaMS);
	}

	public void onPause() {
		MSLog.log("onPause", LogType.MS_FROM_PHONE);
		MSCallbacks.getGalaMS().onPause();
	}

	/**
	 * SeekCounter is marked as seeking only when the player accepts the new position.
	 */
	public void onSeekTo(int position) {
		MSLog.log("onSeekTo position=" + position, LogType.MS_FROM_PHONE);
		if (MSCallbacks.getGalaMS().onSeekChanged(position)) {
			SeekCounter.getSeekCounter().doSeek();
		}
	}

	public void onResume() {
		MSLog.log("onResume", LogType.MS_FROM_PHONE);
		MSCallbacks.getGalaMS().onResume();
	}

	public int onGetDuration() {
		int ret = MSCallbacks.getGalaMS().onGetDuration();
		MSLog.log("onGetDuration, return " + ret , LogType.MS_FROM_PHONE);
		return ret;
	}

	/**
	 * Returns -1 while a seek is active; if the player call throws, position stays 0 and the
	 * exception is discarded.
	 */
	public int onGetPosition() {
        int position = 0;
        try {
            if (!SeekCounter.getSeekCounter().isSeeking()) {
                position = (int) MSCallbacks.getGalaMS().getPlayPosition();
            } else {
                position = -1;
            }
        } catch (Exception e) {
        }

		MSLog.log("onGetPosition, return = " + position, LogType.MS_FROM_PHONE);

		return position;
	}

	public void onVolumeUp() {
		IGalaMSExpand iGalaMS = MSCallbacks.getGalaMS();
		mGalaKeyDispatch.send(MSKeyUtils.KEY_VOLUME_UP, iGalaMS);
		MSLog.log("volumeUp", LogType.MS_FROM_PHONE);
	}

	public void onVolumeDown() {
		IGalaMSExpand iGalaMS = MSCallbacks.getGalaMS();
		mGalaKeyDispatch.send(MSKeyUtils.KEY_VOLUME_DOWN, iGalaMS);
		MSLog.log("volumeDown", LogType.MS_FROM_PHONE);
	}

	public QimoExecutionResult onSetRes(String res) {
		QimoExecutionResult qimoExecutionResult = new QimoExecutionResult();
		qimoExecutionResult.result = MSCallbacks.getGalaMS().onResolutionChanged(res);
		MSLog.log("onSetRes, res = " + res + ", result = " + qimoExecutionResult.result, LogType.MS_FROM_PHONE);
		return qimoExecutionResult;
	}

	public void onSeekLeft() {
		IGalaMSExpand iGalaMS = MSCallbacks.getGalaMS();
		mGalaKeyDispatch.send(MSKeyUtils.KEY_LEFT, iGalaMS);
		MSLog.log("onSeekLeft", LogType.MS_FROM_PHONE);
	}

	public void onSeekRight() {
		IGalaMSExpand iGalaMS = MSCallbacks.getGalaMS();
		mGalaKeyDispatch.send(MSKeyUtils.KEY_RIGHT, iGalaMS);
		MSLog.log("onSeekRight", LogType.MS_FROM_PHONE);
	}

	/**
	 * Every command is logged and answered with null.
	 */
	public Object controlCommand(String command, Object... args) throws Exception {
		MSLog.log("controlCommand, s = " + command, LogType.MS_FROM_PHONE);
		return null;
	}

	/**
	 * From here to the end, each method does nothing or returns a fixed value (false, -1, null or
	 * 1.0f) without contacting the player.
	 */
	public boolean onSetPlayMode(int mode) {
		MSLog.log("onSetPlayMode mode=" + mode);

		return false;
	}

	public boolean onGetMuteState() {
		return false;
	}

	public boolean onSetVolume(int volume) {
		return false;
	}

	public int onGetVolume() {
		return -1;
	}

	public boolean onPlayNext() {
		return false;
	}

	public boolean onPlayLast() {
		return false;
	}

	public int onGetStopDelay() {
		return -1;
	}

	public void onSetEpisodeExit(String first, String second) {

	}

	public void onSetDelayExit(long delay, String extra) {

	}

	public Surface onGetMirrorSurface() {
		return null;
	}

	public void onChangeMirrorSurfaceSize(int width, int height) {

	}

	public void onSeekLeftContinuousStart() {

	}

	public void onSeekRightContinuousStart() {

	}

	public void onSeekContinuousEnd() {

	}

	public void onUpdateLyric(String lyric) {

	}

	public void onUpdateAudioInfo(MediaInfo.AudioInfo audioInfo) {

	}

	public void onSetVideoSpeed(String speed) {

	}

	public void onChangePictureSize(double first, double second, double third) {

	}

	public boolean onSetDolby(boolean dolby) {
		return false;
	}

	public void onSetRate(float rate) {

	}

	public float onGetRate() {
		return 1.0f;
	}

	public boolean onChangeWatchTa(String first, String second) {
		return false;
	}

	public String onSaveAudioAlbum(String name, ByteArrayOutputStream byteArrayOutputStream) {
		return null;
	}

	public void onStoreImage(String name, ByteArrayOutputStream byteArrayOutputStream) {

	}
}
