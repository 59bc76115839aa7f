/*
 * Exposes the UPnP RenderingControl:1 volume and mute actions and passes each one to the
 * StandardDLNAListener the host sets; while none is set, reads answer 0 or false and writes are
 * dropped. The player reports its actual volume and mute back through setVolumeState, which stores
 * both under the object lock and fires LastChange. getLastChange builds that event's XML from the
 * same two fields. Volume and Mute are declared with sendEvents false, so LastChange is the only
 * variable here that is evented.
 */
package com.norlelor.android.dlna.sdk.mediarenderer.service;

import com.norlelor.android.dlna.sdk.mediarenderer.StandardDLNAListener;

import org.jupnp.binding.annotations.UpnpAction;
import org.jupnp.binding.annotations.UpnpInputArgument;
import org.jupnp.binding.annotations.UpnpOutputArgument;
import org.jupnp.binding.annotations.UpnpService;
import org.jupnp.binding.annotations.UpnpServiceId;
import org.jupnp.binding.annotations.UpnpServiceType;
import org.jupnp.binding.annotations.UpnpStateVariable;
import org.jupnp.binding.annotations.UpnpStateVariables;
import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.model.types.UnsignedIntegerTwoBytes;

/**
 * RenderingControl:1 (channel "Master"): volume and mute go to the StandardDLNAListener; the
 * player's volume comes back through setVolumeState, evented as LastChange.
 */
@UpnpService(
        serviceId = @UpnpServiceId("RenderingControl"),
        serviceType = @UpnpServiceType(value = "RenderingControl", version = 1))
@UpnpStateVariables({
        @UpnpStateVariable(name = "Volume", datatype = "ui2", sendEvents = false),
        @UpnpStateVariable(name = "Mute", datatype = "boolean", sendEvents = false),
        @UpnpStateVariable(name = "LastChange", datatype = "string"),
        @UpnpStateVariable(name = "A_ARG_TYPE_InstanceID", datatype = "ui4", sendEvents = false),
        @UpnpStateVariable(name = "A_ARG_TYPE_Channel", datatype = "string", sendEvents = false)
})
public class RenderingControl extends EventedService {

    // Upper bound of the ui2 datatype declared for Volume; inRange turns any value outside
    // 0..65535 into 0.
    private static final int UI2_MAX = 65535;

    // Can be replaced or cleared at any time; each action copies it into a local once, so its null
    // check and its call use the same listener.
    private StandardDLNAListener standardDLNAListener;
    // Last state reported through setVolumeState, read and written only under the object lock; 0
    // and unmuted until the first report.
    private int volumeState;
    private boolean muteState;

    public void setStandardDLNAListener(StandardDLNAListener listener) {
        standardDLNAListener = listener;
    }

    /**
     * The player's volume and mute, evented through LastChange.
     */
    public void setVolumeState(int volume, boolean mute) {
        // Both fields change under the lock that getLastChange takes, so the XML never pairs a new
        // volume with an old mute.
        synchronized (this) {
            volumeState = inRange(volume);
            muteState = mute;
        }
        // Called after the synchronized block ends, so the lock is not held while the event is
        // raised.
        fire("LastChange");
    }

    public synchronized String getLastChange() {
        // InstanceID is always 0 and mute is written as 1 or 0; volume 30 while muted gives
        // val="30" for Volume and val="1" for Mute.
        return "<Event xmlns=\"urn:schemas-upnp-org:metadata-1-0/RCS/\"><InstanceID val=\"0\">"
                + "<Volume channel=\"Master\" val=\"" + volumeState + "\"/>"
                + "<Mute channel=\"Master\" val=\"" + (muteState ? 1 : 0) + "\"/>"
                + "</InstanceID></Event>";
    }

    @UpnpAction(out = @UpnpOutputArgument(name = "CurrentVolume", stateVariable = "Volume"))
    public UnsignedIntegerTwoBytes getVolume(@UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes instanceId,
                                             @UpnpInputArgument(name = "Channel") String channel) {
        StandardDLNAListener listener = standardDLNAListener;
        // The ui4 InstanceID is narrowed to an int for the listener; with no listener the volume
        // reads as 0.
        int current = listener == null ? 0 : listener.GetVolume(instanceId.getValue().intValue(), channel);
        // Keeps the answer inside ui2, so a listener value of 70000 or -5 is returned as 0.
        return new UnsignedIntegerTwoBytes(inRange(current));
    }

    @UpnpAction
    public void setVolume(@UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes instanceId,
                          @UpnpInputArgument(name = "Channel") String channel,
                          @UpnpInputArgument(name = "DesiredVolume", stateVariable = "Volume") UnsignedIntegerTwoBytes desiredVolume) {
        StandardDLNAListener listener = standardDLNAListener;
        // The request is only passed on; volumeState changes only when the player reports back
        // through setVolumeState.
        if (listener != null) {
            listener.SetVolume(instanceId.getValue().intValue(), channel, desiredVolume.getValue().intValue());
        }
    }

    @UpnpAction(out = @UpnpOutputArgument(name = "CurrentMute", stateVariable = "Mute"))
    public boolean getMute(@UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes instanceId,
                           @UpnpInputArgument(name = "Channel") String channel) {
        StandardDLNAListener listener = standardDLNAListener;
        // Reads as false, unmuted, when no listener is set.
        return listener != null && listener.GetMute(instanceId.getValue().intValue(), channel);
    }

    @UpnpAction
    public void setMute(@UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes instanceId,
                        @UpnpInputArgument(name = "Channel") String channel,
                        @UpnpInputArgument(name = "DesiredMute", stateVariable = "Mute") boolean desiredMute) {
        StandardDLNAListener listener = standardDLNAListener;
        // As with setVolume, muteState is left for setVolumeState to update.
        if (listener != null) {
            listener.SetMute(instanceId.getValue().intValue(), channel, desiredMute);
        }
    }

    /**
     * A volume outside the ui2 range is reported as 0.
     */
    private static int inRange(int volume) {
        // 65535 passes through unchanged, while 65536 and -1 both become 0.
        return volume < 0 || volume > UI2_MAX ? 0 : volume;
    }
}
