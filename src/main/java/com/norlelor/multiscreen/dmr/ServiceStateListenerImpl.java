/*
 * Turns push-service state changes into connection status: it records whether a phone is connected
 * in RunningState and notifies the player callback with ONLINE or OFFLINE. AirPlay, push and
 * publish callbacks are ignored.
 */
package com.norlelor.multiscreen.dmr;

import com.norlelor.multiscreen.dmr.logic.MSCallbacks;
import com.norlelor.multiscreen.dmr.model.MSMessage;
import com.norlelor.multiscreen.dmr.util.MSLog;
import com.norlelor.multiscreen.dmr.util.RunningState;
import com.landerel.gala.PSServiceManager;

public class ServiceStateListenerImpl implements PSServiceManager.ServiceStateCallback {

	public void onAirplayResult(boolean result) {

	}

	public void onAirplayServicePublished(String serviceName) {

	}

	public void onPushServiceResult(boolean result) {

	}

	public void onQimoResult(boolean isPhoneConnected) {
		// The flag is written before the null check, so connection state is kept even when no
		// player callback is registered.
		RunningState.isPhoneConnected = isPhoneConnected;
		
		IGalaMSExpand iGalaMS = MSCallbacks.getGalaMS();
		
		if (iGalaMS == null) {
			return;
		}
		if (isPhoneConnected) {
			MSLog.log("onQimoResult: true", MSLog.LogType.BASE);
			iGalaMS.onNotifyEvent(MSMessage.RequestKind.ONLINE, null);
		} else {
			MSLog.log("onQimoResult: false", MSLog.LogType.BASE);
			iGalaMS.onNotifyEvent(MSMessage.RequestKind.OFFLINE, null);
		}
	}

	public void onQimoServicePublished(String serviceName) {

	}

	/**
	 * A stopped service is treated as a disconnect: the flag is cleared and OFFLINE is sent if a
	 * callback exists.
	 */
	public void onServiceStopped() {
		RunningState.isPhoneConnected = false;
		IGalaMSExpand iGalaMS = MSCallbacks.getGalaMS();
		MSLog.log("onServiceStopped", MSLog.LogType.BASE);
		if (iGalaMS != null) {
			iGalaMS.onNotifyEvent(MSMessage.RequestKind.OFFLINE, null);
		}
	}

}
