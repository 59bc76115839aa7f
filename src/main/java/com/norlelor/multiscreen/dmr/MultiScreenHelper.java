package com.norlelor.multiscreen.dmr;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.norlelor.multiscreen.dmr.logic.MSCallbacks;
import com.norlelor.multiscreen.dmr.logic.MSHelper;
import com.norlelor.multiscreen.dmr.logic.NetworkReceiver;
import com.norlelor.multiscreen.dmr.model.MSMessage;
import com.norlelor.multiscreen.dmr.model.PSConfig;
import com.norlelor.multiscreen.dmr.util.ContextProfile;
import com.norlelor.multiscreen.dmr.util.MSKeyUtils;
import com.norlelor.multiscreen.dmr.util.MSLog;
import com.landerel.gala.util.MediaInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ingroup GalaMultiScreenSDK
 * 多屏封装实现DMR模式的控制类
 */
public class MultiScreenHelper {

	private static final MultiScreenHelper sInstance = new MultiScreenHelper();
	private MSHelper mGalaDlna = MSHelper.get();
	private NetworkReceiver mNetworkReceiver = new NetworkReceiver();
	private MSKeyUtils mGalaKeyDispatch = new MSKeyUtils();


	private boolean mIsStart = false; //server start
	private String session = "";

	private MediaInfo playingMedia = null;
	private List<MediaInfo> playList = null;
	private Map<String, String> sessions = new HashMap<String, String>();

	/**
	 * return instance of MultiScreenHelper
	 * @return multiScreenHelper
	 */
	public static MultiScreenHelper getInstance() {
		return sInstance;
	}

	private MultiScreenHelper() {
	}

	/**
	 * Start service
	 * @return boolean
	 */
	public boolean startAsync() {
		mGalaDlna.startAsync();
		mIsStart = true;

		return true;
	}

	/**
	 * Initial the context and service config
	 * @param context
	 * @param params
	 * @return true/false
	 */
	public boolean init(Context context, String params) {
		if(context == null) {
			MSLog.log("init, context = null", MSLog.LogType.BASE);
			return false;
		}
		
		mNetworkReceiver.register(context);
		ContextProfile.setContext(context);
		MSLog.log("init, config =  " + params, MSLog.LogType.BASE);		
		try {
			PSConfig config = JSON.parseObject(params, PSConfig.class);
			mGalaDlna.setServiceConfig(config);

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}

	/**
	 * Stop service
	 * @return boolean
	 */
	public boolean stop() {
		mNetworkReceiver.unregister();
		mGalaDlna.stop();
		mIsStart = false;
		return true;
	}

	/**
	 * Register callback
	 * @param iGalaMSExpand
	 */
	public void registerGalaMSCallback(IGalaMSExpand iGalaMSExpand) {
		MSCallbacks.registerGalaMS(iGalaMSExpand);
	}

	/**
	 * unregister callback
	 */
	public void unregisterGalaMSCallback() {
		MSCallbacks.unregisterGalaMS();

	}

	/**
	 * send key event to client
	 * @param keyKind
	 */
	public void sendKeyCode(MSMessage.KeyKind keyKind)
	{
		mGalaKeyDispatch.send(MSKeyUtils.getKeyCode(keyKind), MSCallbacks.getGalaMS());
	}

	/**
	 * Set Log enable
	 * @param enable
	 */
	public void setDlnaLogEnabled(boolean enable)
	{
		MSLog.setDlnaLogEnabled(enable);
	}

	/**
	 * check the dlna server start status
	 * @return boolean
	 */
	public boolean isStartDlnaServer() {
		return mIsStart;
	}

	/**
	 * rename the renderer
	 * @param name new friendly name
	 */
	public void changeName(String name) {
		mGalaDlna.changeName(name);
	}

	/**
	 * notify seek finish
	 */
	public void onSeekFinish() {
		SeekCounter.getSeekCounter().finishSeek();
	}

	/**
	 * set session of uuid
	 * @param udn uuid
	 * @param id session id
	 */
	protected void setSession(String udn, String id) {
		session = id;
		sessions.put(udn, session);
	}

	/**
	 * get the last set session
	 * @return session id
	 */
	public String getSession() {
		return session;
	}

	/**
	 * get session of uuid
	 * @param udm uuid
	 * @return session id
	 */
	protected String getSession(String udm) {
		return sessions.get(udm);
	}

	protected void removeSession(String udm) {
		sessions.remove(udm);
	}

	/**
	 * set playing media
	 * @param info mediainfo
	 */
	protected void setPlayingMedia(MediaInfo info) {
		playingMedia = info;
	}

	/**
	 * get playing media
	 * @return mediainfo
	 */
	protected MediaInfo getPlayingMedia() {
		return playingMedia;
	}

	/**
	 * set play list
	 * @param list video list
	 */
	protected void setPlayList(List<MediaInfo> list) {
		playList = list;
	}

	protected List<MediaInfo> getPlaylist() {
		return playList;
	}

	protected boolean updatePlayingMedia(String albumId, String tvId, String name) {
		if (playingMedia == null || playingMedia.videoInfo == null
				|| albumId == null || tvId == null || name == null
				|| playingMedia.videoInfo.tvId == null) {
			return false;
		}
		
		// next
		if (!playingMedia.videoInfo.tvId.equals(tvId)) {
			// find it in episodes
			if (playList != null && playList.size() > 0) {
				for (int i = 0; i < playList.size(); ++i) {
					try {
						if (playList.get(i).videoInfo.tvId.equals(tvId)) {
							playingMedia.videoInfo.tvId = playList.get(i).videoInfo.tvId;
							playingMedia.videoInfo.albumId = playList.get(i).videoInfo.albumId;
							playingMedia.videoInfo.name = playList.get(i).videoInfo.name;
							playingMedia.videoInfo.boss = playList.get(i).videoInfo.boss;
							
							return true;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			playingMedia.videoInfo.tvId = tvId;
			playingMedia.videoInfo.albumId = albumId;
			playingMedia.videoInfo.name = name;
			return true;
		}
		return false;
	}
}
