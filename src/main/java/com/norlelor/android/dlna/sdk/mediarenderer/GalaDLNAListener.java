package com.norlelor.android.dlna.sdk.mediarenderer;

/**
 * A message from a phone that wants a reply: what is 5 for PrivateServer SendMessage and 4 for
 * BLE; the reply is written into outArg.
 */
public interface GalaDLNAListener {

    void onReceiveSendMessage(int what, String message, StringBuffer outArg);
}
