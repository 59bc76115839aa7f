package com.norlelor.android.dlna.sdk.mediarenderer;

/**
 * The AVTransport and RenderingControl actions that a control point calls on the renderer.
 */
public interface StandardDLNAListener {

    void SetAVTransportURI(int id, String uri, DlnaMediaModel model);

    void SetNextAVTransportURI(int id, String uri, DlnaMediaModel model);

    void Play(int id, String speed);

    void Pause(int id);

    void Stop(int id);

    /**
     * unit: 1 REL_TIME, 2 ABS_TIME, 3 TRACK_NR, 0 other; position is "UNIT=target".
     */
    void Seek(int id, int unit, String position);

    void Next(int id);

    void Previous(int id);

    void SetPlayMode(int id, String playMode);

    boolean GetMute(int id, String channel);

    void SetMute(int id, String channel, boolean desiredMute);

    int GetVolume(int id, String channel);

    void SetVolume(int id, String channel, int desiredVolume);
}
