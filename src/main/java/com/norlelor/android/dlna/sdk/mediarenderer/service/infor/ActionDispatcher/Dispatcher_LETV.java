/*
 * Answers GetPositionInfo by filling its arguments from the bound AVTransport, and keeps the last
 * duration seen while playing so that queries after a stop still report it. Other actions and
 * every last-change event return false.
 */
package com.norlelor.android.dlna.sdk.mediarenderer.service.infor.ActionDispatcher;

import com.norlelor.android.dlna.sdk.mediarenderer.service.AVTransport;

import org.cybergarage.upnp.Action;

/**
 * 乐视dispatcher，针对控制端的定制在这里处理。
 */
public class Dispatcher_LETV implements Dispatcher {

	private AVTransport mAVTransport;
	/**
	 * Refreshed on each non-stopped GetPositionInfo; a stopped query before any such refresh
	 * reports 00:00:00.
	 */
	private String mDuration = "00:00:00";	// 停止后再查询时，取最后一次duration
	/**
	 * 初始化，绑定AVTransport。
	 * @param mAVTransport
	 */
	public Dispatcher_LETV(AVTransport mAVTransport) {
		this.mAVTransport = mAVTransport;
	}

	// 处理control，根据需要返回给控制端不同的东西。
	@Override
	public boolean actionControlReceived(Action action) {

		if (action.getName().equals("GetPositionInfo")) {
			String trackDuration = mAVTransport.getTrackDuration();
			// 当前已经播放到哪儿了。
			String relativeTime = mAVTransport.getPosition();
			// 由于AbsTime值没有提供，暂时用RelTime替代。
			String absTime = mAVTransport.getPosition();
			
			// When stopped, Track is 0 and the remembered duration fills TrackDuration, RelTime
			// and AbsTime alike.
			if("STOPPED".equals(mAVTransport.getStateVariable("TransportState").getValue_dlna())) {
				//STOPPED 状态应该是最后时长
				action.setArgumentValue("Track", "0");
				action.setArgumentValue("TrackDuration", mDuration);
				action.setArgumentValue("RelTime", mDuration);
				action.setArgumentValue("AbsTime", mDuration);

			} else {
				// Cached for later stopped queries.
				mDuration = trackDuration;
				action.setArgumentValue("Track", "1");
				// 视频总时长。
				action.setArgumentValue("TrackDuration", trackDuration);
				// 已经播放了多少时间。
				action.setArgumentValue("RelTime", relativeTime);
				action.setArgumentValue("AbsTime", absTime);
			}
			// 视频相关信息
			action.setArgumentValue("TrackMetaData", mAVTransport.getStateVariable("CurrentTrackMetaData").getValue_dlna());
			// 视频的链接地址。
			action.setArgumentValue("TrackURI", mAVTransport.getStateVariable("CurrentTrackURI").getValue_dlna());
			// Both counts are the int maximum.
			action.setArgumentValue("RelCount", "2147483647");
			action.setArgumentValue("AbsCount", "2147483647");
			
			// Only GetPositionInfo is handled; any other action name falls through to false.
			return true;
		}		
		return false;
	}

	@Override
	public boolean sendLastChangeEvent(AVTransport.LastChange lastChange, String instanceID,
			int event, String value) {
		// No events are sent from here.
		return false;
	}
}
