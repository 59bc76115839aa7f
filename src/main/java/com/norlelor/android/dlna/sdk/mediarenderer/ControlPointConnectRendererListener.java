package com.norlelor.android.dlna.sdk.mediarenderer;

/**
 * Told true when a new phone first sends a message, and false when the renderer stops with
 * phones in its client list.
 */
public interface ControlPointConnectRendererListener {

    void onReceiveDeviceConnect(boolean connected);
}
