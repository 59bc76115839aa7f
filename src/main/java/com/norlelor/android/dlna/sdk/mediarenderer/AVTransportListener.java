package com.norlelor.android.dlna.sdk.mediarenderer;

/**
 * Gives GetPositionInfo its times, as "H:MM:SS".
 */
public interface AVTransportListener {

    String getPosition();

    String getTrackDuration();
}
