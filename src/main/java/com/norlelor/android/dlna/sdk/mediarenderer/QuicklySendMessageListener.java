package com.norlelor.android.dlna.sdk.mediarenderer;

/**
 * A one-way message from a phone (PrivateServer QuicklySendMessage, what 1).
 */
public interface QuicklySendMessageListener {

    void onReceiveQuicklySendMessage(int what, String message);
}
