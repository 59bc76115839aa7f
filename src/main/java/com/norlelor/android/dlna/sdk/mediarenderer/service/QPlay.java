/*
 * Turns each QPlay action into one QPlayListener call and hands the result back as the action's
 * single output, keeping no state besides the listener. Every argument and result is an unparsed
 * string, so indexes and counts such as StartingIndex are parsed, if at all, by the listener. The
 * actions with an output pass the result through answer, which turns the rejection string into an
 * ActionException; QPlayAuth, SetNetwork and SetLyric return nothing and cannot be rejected that
 * way.
 */
package com.norlelor.android.dlna.sdk.mediarenderer.service;

import com.norlelor.android.dlna.sdk.mediarenderer.QPlayListener;

import org.jupnp.binding.annotations.UpnpAction;
import org.jupnp.binding.annotations.UpnpInputArgument;
import org.jupnp.binding.annotations.UpnpOutputArgument;
import org.jupnp.binding.annotations.UpnpService;
import org.jupnp.binding.annotations.UpnpServiceId;
import org.jupnp.binding.annotations.UpnpServiceType;
import org.jupnp.binding.annotations.UpnpStateVariable;
import org.jupnp.binding.annotations.UpnpStateVariables;
import org.jupnp.model.action.ActionException;

/**
 * QPlay:1, the music queue: every action goes to the QPlayListener, and an answer of "718" is
 * sent as UPnP error 718.
 */
@UpnpService(
        serviceId = @UpnpServiceId(namespace = "tencent-com", value = "QPlay"),
        serviceType = @UpnpServiceType(namespace = "schemas-tencent-com", value = "QPlay", version = 1))
@UpnpStateVariables({
        // Arguments without an explicit stateVariable bind by name to these variables, e.g.
        // QueueID to A_ARG_TYPE_QueueID and the NumberOfSuccess output to
        // A_ARG_TYPE_NumberOfSuccess, so renaming an argument needs a matching variable here; none
        // of them is evented.
        @UpnpStateVariable(name = "A_ARG_TYPE_QueueID", datatype = "string", sendEvents = false),
        @UpnpStateVariable(name = "A_ARG_TYPE_StartingIndex", datatype = "string", sendEvents = false),
        @UpnpStateVariable(name = "A_ARG_TYPE_NextIndex", datatype = "string", sendEvents = false),
        @UpnpStateVariable(name = "A_ARG_TYPE_TracksMetaData", datatype = "string", sendEvents = false),
        @UpnpStateVariable(name = "A_ARG_TYPE_NumberOfTracks", datatype = "string", sendEvents = false),
        @UpnpStateVariable(name = "A_ARG_TYPE_NumberOfSuccess", datatype = "string", sendEvents = false),
        @UpnpStateVariable(name = "A_ARG_TYPE_UpdateID", datatype = "string", sendEvents = false),
        @UpnpStateVariable(name = "A_ARG_TYPE_NrTracks", datatype = "string", sendEvents = false),
        @UpnpStateVariable(name = "A_ARG_TYPE_MaxTracks", datatype = "string", sendEvents = false),
        @UpnpStateVariable(name = "A_ARG_TYPE_Seed", datatype = "string", sendEvents = false),
        @UpnpStateVariable(name = "A_ARG_TYPE_SSID", datatype = "string", sendEvents = false),
        @UpnpStateVariable(name = "A_ARG_TYPE_IP", datatype = "string", sendEvents = false),
        @UpnpStateVariable(name = "A_ARG_TYPE_BSSID", datatype = "string", sendEvents = false),
        @UpnpStateVariable(name = "A_ARG_TYPE_RSSI", datatype = "string", sendEvents = false),
        @UpnpStateVariable(name = "A_ARG_TYPE_LyricType", datatype = "string", sendEvents = false),
        @UpnpStateVariable(name = "A_ARG_TYPE_SongID", datatype = "string", sendEvents = false),
        @UpnpStateVariable(name = "A_ARG_TYPE_Lyric", datatype = "string", sendEvents = false)
})
public class QPlay {

    // Compared by exact string equality, so " 718" or the code in any other form is passed through
    // as a normal result.
    private static final String ERROR = "718";

    // Must be set before the first action arrives, since each action calls it without a null
    // check.
    private QPlayListener qPlayListener;

    public void setQPlayListener(QPlayListener listener) {
        qPlayListener = listener;
    }

    @UpnpAction(out = @UpnpOutputArgument(name = "NumberOfSuccess"))
    public String setTracksInfo(@UpnpInputArgument(name = "QueueID") String queueID,
                                @UpnpInputArgument(name = "StartingIndex") String startingIndex,
                                @UpnpInputArgument(name = "NextIndex") String nextIndex,
                                @UpnpInputArgument(name = "TracksMetaData") String tracksMetaData) throws ActionException {
        // The action's StartingIndex goes to the listener's startIndex parameter, followed by
        // NextIndex unchanged.
        return answer(qPlayListener.onSetTracksInfoReceived(queueID, startingIndex, nextIndex, tracksMetaData));
    }

    @UpnpAction(out = @UpnpOutputArgument(name = "NumberOfSuccess"))
    public String insertTracks(@UpnpInputArgument(name = "QueueID") String queueID,
                               @UpnpInputArgument(name = "StartingIndex") String startingIndex,
                               @UpnpInputArgument(name = "TracksMetaData") String tracksMetaData) throws ActionException {
        return answer(qPlayListener.onInsertTracksReceived(queueID, startingIndex, tracksMetaData));
    }

    @UpnpAction(out = @UpnpOutputArgument(name = "NumberOfSuccess"))
    public String removeTracks(@UpnpInputArgument(name = "QueueID") String queueID,
                               @UpnpInputArgument(name = "StartingIndex") String startingIndex,
                               @UpnpInputArgument(name = "NumberOfTracks") String numberOfTracks) throws ActionException {
        return answer(qPlayListener.onRemoveTracksReceived(queueID, startingIndex, numberOfTracks));
    }

    @UpnpAction(out = @UpnpOutputArgument(name = "NumberOfSuccess"))
    public String removeAllTracks(@UpnpInputArgument(name = "QueueID") String queueID,
                                  @UpnpInputArgument(name = "UpdateID") String updateID) throws ActionException {
        return answer(qPlayListener.onRemoveAllTracksReceived(queueID, updateID));
    }

    @UpnpAction(out = @UpnpOutputArgument(name = "TracksMetaData"))
    public String getTracksInfo(@UpnpInputArgument(name = "StartingIndex") String startingIndex,
                                @UpnpInputArgument(name = "NumberOfTracks") String numberOfTracks) throws ActionException {
        // Returns whatever text the listener builds for the requested range as TracksMetaData.
        return answer(qPlayListener.onGetTracksInfoReceived(startingIndex, numberOfTracks));
    }

    @UpnpAction(out = @UpnpOutputArgument(name = "NrTracks"))
    public String getTracksCount() throws ActionException {
        // The count goes back exactly as the listener formats it.
        return answer(qPlayListener.onGetTracksCountReceived());
    }

    @UpnpAction(out = @UpnpOutputArgument(name = "MaxTracks"))
    public String getMaxTracks() throws ActionException {
        return answer(qPlayListener.onGetMaxTracksReceived());
    }

    // The name is given explicitly, so the action is published as QPlayAuth; its Seed argument
    // binds to A_ARG_TYPE_Seed.
    @UpnpAction(name = "QPlayAuth")
    public void qPlayAuth(@UpnpInputArgument(name = "Seed") String seed) {
        qPlayListener.onQPlayAuthReceived(seed);
    }

    @UpnpAction
    public void setNetwork(@UpnpInputArgument(name = "SSID") String ssid,
                           @UpnpInputArgument(name = "IP") String ip,
                           @UpnpInputArgument(name = "BSSID") String bssid,
                           @UpnpInputArgument(name = "RSSI") String rssi) {
        // The action has no output, so the phone only learns whether the call succeeded.
        qPlayListener.onSetNetworkReceived(ssid, ip, bssid, rssi);
    }

    @UpnpAction(out = @UpnpOutputArgument(name = "LyricType"))
    public String getLyricSupportType() throws ActionException {
        return answer(qPlayListener.onGetLyricSupportTypeReceived());
    }

    @UpnpAction
    public void setLyric(@UpnpInputArgument(name = "SongID") String songID,
                         @UpnpInputArgument(name = "LyricType") String lyricType,
                         @UpnpInputArgument(name = "Lyric") String lyric) {
        qPlayListener.onSetLyricReceived(songID, lyricType, lyric);
    }

    // Example: "718" throws ActionException with code 718 and no output is sent; "3" or null is
    // returned unchanged.
    private static String answer(String result) throws ActionException {
        if (ERROR.equals(result)) {
            throw new ActionException(718, "Rejected by the player");
        }
        return result;
    }
}
