/*
 * Gives fixed connection data: both actions have empty bodies, and jUPnP reads their outputs from
 * the final fields named after the state variables, which nothing changes at run time.
 */
package com.norlelor.android.dlna.sdk.mediarenderer.service;

import org.jupnp.binding.annotations.UpnpAction;
import org.jupnp.binding.annotations.UpnpOutputArgument;
import org.jupnp.binding.annotations.UpnpService;
import org.jupnp.binding.annotations.UpnpServiceId;
import org.jupnp.binding.annotations.UpnpServiceType;
import org.jupnp.binding.annotations.UpnpStateVariable;
import org.jupnp.binding.annotations.UpnpStateVariables;

/**
 * ConnectionManager:1: the renderer sinks any HTTP stream and has the one connection "0".
 */
@UpnpService(
        serviceId = @UpnpServiceId("ConnectionManager"),
        serviceType = @UpnpServiceType(value = "ConnectionManager", version = 1))
@UpnpStateVariables({
        // These three are evented by default, though their values never change.
        @UpnpStateVariable(name = "SourceProtocolInfo", datatype = "string"),
        @UpnpStateVariable(name = "SinkProtocolInfo", datatype = "string"),
        @UpnpStateVariable(name = "CurrentConnectionIDs", datatype = "string")
})
public class ConnectionManager {

    // Empty, as the renderer offers no source protocols.
    private final String sourceProtocolInfo = "";
    private final String sinkProtocolInfo = "http-get:*:*:*";
    private final String currentConnectionIDs = "0";

    @UpnpAction(out = {
            @UpnpOutputArgument(name = "Source", stateVariable = "SourceProtocolInfo"),
            @UpnpOutputArgument(name = "Sink", stateVariable = "SinkProtocolInfo")})
    public void getProtocolInfo() {
    }

    // Answers "0" whether or not anything is playing.
    @UpnpAction(out = @UpnpOutputArgument(name = "ConnectionIDs", stateVariable = "CurrentConnectionIDs"))
    public void getCurrentConnectionIDs() {
    }
}
