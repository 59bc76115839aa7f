/*
 * Callbacks for the QPlay actions, one per action, each getting the arguments as the unparsed
 * strings the phone sent; a String result becomes that action's single output, and the void
 * callbacks belong to actions that return nothing.
 */
package com.norlelor.android.dlna.sdk.mediarenderer;

/**
 * The QPlay service's actions. A returned "718" is answered as UPnP error 718.
 */
public interface QPlayListener {

    String onSetTracksInfoReceived(String queueID, String startIndex, String nextIndex, String tracksData);

    String onInsertTracksReceived(String queueID, String startingIndex, String tracksData);

    String onRemoveTracksReceived(String queueID, String startingIndex, String numberOfTracks);

    String onRemoveAllTracksReceived(String queueID, String updateID);

    String onGetTracksInfoReceived(String startingIndex, String numberOfTracks);

    String onGetTracksCountReceived();

    String onGetMaxTracksReceived();

    /**
     * Receives the Seed argument of the QPlayAuth action.
     */
    void onQPlayAuthReceived(String authInfo);

    void onSetNetworkReceived(String ssid, String ip, String bssid, String RSSI);

    String onGetLyricSupportTypeReceived();

    void onSetLyricReceived(String songID, String type, String lyric);
}
