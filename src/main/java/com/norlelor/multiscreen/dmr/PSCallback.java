/*
 * Reports the TV player's state back to the phone side through PSCallbackInfoManager, tagging each
 * report with the current session taken from MultiScreenHelper. It remembers the last session for
 * which media info was sent, so media info is pushed again only when the session changes or a
 * caller forces it. Play and purchase changes first refresh the playing media from the given ids,
 * while stop and finish resolve their session by key and then remove it from the helper.
 */
package com.norlelor.multiscreen.dmr;

import com.norlelor.multiscreen.dmr.util.MSLog;
import com.norlelor.multiscreen.dmr.util.MSLog.LogType;
import com.landerel.gala.PSCallbackInfoManager;
import com.landerel.gala.util.MediaInfo;

import java.util.Arrays;

public class PSCallback {

	/**
	 * Session that media info was last sent for; null until the first push.
	 */
	private String session;
	
	/**
	 * Sends only when forced, when nothing was sent yet, or when the helper's session differs from
	 * the stored one. Example: stored "A", helper now "B" sends and stores "B"; a second call
	 * while still on "B" is skipped.
	 */
	public void updateMediaInfo(MediaInfo mediaInfo, boolean isForcePush) {

		if (isForcePush || session == null || !session.equals(MultiScreenHelper.getInstance().getSession())) {
			MSLog.log("updateMediaInfo: " + mediaInfo, LogType.MS_TO_PHONE);
			session = MultiScreenHelper.getInstance().getSession();
			PSCallbackInfoManager.getInstance().updateMediaInfo(mediaInfo);
		}
	}
	
	public void setMediaPlay(int position, String tvId, String albumId, String nextId) {
		// The result of updatePlayingMedia is used as the force flag, so changed ids resend media
		// info even within the same session; media info goes out before the play state.
		boolean isUpdated = MultiScreenHelper.getInstance().updatePlayingMedia(albumId, tvId, nextId);
		MediaInfo mediaInfo = MultiScreenHelper.getInstance().getPlayingMedia();
		MSLog.log("setMediaPlay, position = " + position
				+ ", session = " + MultiScreenHelper.getInstance().getSession(), LogType.MS_TO_PHONE);
		
		updateMediaInfo(mediaInfo, isUpdated);
		
		PSCallbackInfoManager.getInstance().setMediaPlay(MultiScreenHelper.getInstance().getSession(), position);
	}

	public void setMediaPause(int position) {
		MSLog.log("setMediaPause, position = " + position, LogType.MS_TO_PHONE);
		PSCallbackInfoManager.getInstance().setMediaPause(MultiScreenHelper.getInstance().getSession(), position);
	}

	/**
	 * The parameter shadows the field; getSession(session) must run before removeSession, because
	 * removal drops the entry it looks up.
	 */
	public void setMediaStop(String session) {
		MSLog.log("setMediaStop", LogType.MS_TO_PHONE);
		MediaInfo mediaInfo = MultiScreenHelper.getInstance().getPlayingMedia();
		updateMediaInfo(mediaInfo, false);
		
		PSCallbackInfoManager.getInstance().setMediaStop(MultiScreenHelper.getInstance().getSession(session));
		MultiScreenHelper.getInstance().removeSession(session);
	}

	public void setMediaFinish(String session) {
		MSLog.log("setMediaFinish", LogType.MS_TO_PHONE);
		MediaInfo mediaInfo = MultiScreenHelper.getInstance().getPlayingMedia();
		updateMediaInfo(mediaInfo, false);
		PSCallbackInfoManager.getInstance()
				.setMediaFinish(MultiScreenHelper.getInstance().getSession(session));
		MultiScreenHelper.getInstance().removeSession(session);
	}

	public void changeDuration(int position, int duration) {
		MSLog.log("changeDuration, position = " + position + ", duration = " + duration, LogType.MS_TO_PHONE);
		PSCallbackInfoManager.getInstance().changeDuration(MultiScreenHelper.getInstance().getSession(), position, duration);
	}

	public void changeRes(int position, int res) {
		MSLog.log("changeRes, position = " + position + ", res = " + res, LogType.MS_TO_PHONE);
		PSCallbackInfoManager.getInstance().changeRes(MultiScreenHelper.getInstance().getSession(), position, res);
	}

	public void changeResList(int position, int[] resArr) {
		MSLog.log("changeResList, position = " + position + ", resList = " + Arrays.toString(resArr), LogType.MS_TO_PHONE);
		PSCallbackInfoManager.getInstance().changeResList(MultiScreenHelper.getInstance().getSession(), position, resArr);
	}

	public void changeRate(int position, float rate) {
		MSLog.log("changeRate, position = " + position + ", rate = " + rate, LogType.MS_TO_PHONE);
		PSCallbackInfoManager.getInstance().changeRate(MultiScreenHelper.getInstance().getSession(), position, rate);
	}

	public void changeDolby(int position, boolean dolby) {
		MSLog.log("changeDolby, position = " + position + ", dolby = " + dolby, LogType.MS_TO_PHONE);
		PSCallbackInfoManager.getInstance().changeDolby(MultiScreenHelper.getInstance().getSession(), position, dolby);
	}
	
	public void changePurchase(int position, boolean needPurchase, String tvId, String albumId, String nextId) {
		// Unlike setMediaPlay, the purchase state is sent before media info is refreshed.
		boolean isUpdated = MultiScreenHelper.getInstance().updatePlayingMedia(albumId, tvId, nextId);
		MediaInfo mediaInfo = MultiScreenHelper.getInstance().getPlayingMedia();
		MSLog.log("changePurchase, position = " + position + ", needPurchase= " + needPurchase, LogType.MS_TO_PHONE);
		PSCallbackInfoManager.getInstance().changePurchase(MultiScreenHelper.getInstance().getSession(), position, needPurchase);
		updateMediaInfo(mediaInfo, isUpdated);
	}

	public void changePosition(int position) {
		MSLog.log("changePosition, position = " + position, LogType.MS_TO_PHONE);
		PSCallbackInfoManager.getInstance().changePosition(MultiScreenHelper.getInstance().getSession(), position);
	}

}
