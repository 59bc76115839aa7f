/*
 * Declares the operations a control point performs on a media renderer: starting, pausing,
 * resuming, seeking and stopping playback, and setting or reading volume, mute and playback
 * status. The Device to act on is passed in through setDLNACurrentDevice.
 */
package com.norlelor.android.dlna.sdk.controlpoint;

import org.cybergarage.upnp.Device;

public interface IController {

    boolean play(String url, String videoName, MediaType mediaType);

    boolean stopplaying();

    boolean pause();

    boolean goon(String position);

    boolean seek(String seekTargetRealTime);

    boolean setVoice(int voice_value);

    boolean setMute(String mute);

    String getTransportState();

    String getPositionInfo();

    String getMute();

    int getMinVolumeValue();

    int getMaxVolumeValue();

    int getVoice();

    /**
     * Takes the cybergarage UPnP Device that the other operations are declared to act on.
     */
    void setDLNACurrentDevice(Device current_device);

    String getMediaDuration();

}
