/*
 * Takes the phone app's messages and keeps the set of phones that have sent any: each action
 * records the caller's host address first, a newly added address triggers a connect callback, and
 * disconnectClients empties the set with one disconnect callback. Messages go the other way
 * through notifyMessage, which sets one of the two evented variables and fires it so jUPnP sends
 * the new value to subscribers. The client list is guarded by its own monitor, and the connect
 * callbacks run outside that lock.
 */
package com.norlelor.android.dlna.sdk.mediarenderer.service;

import android.util.Log;

import com.norlelor.android.dlna.sdk.mediarenderer.ControlPointConnectRendererListener;
import com.norlelor.android.dlna.sdk.mediarenderer.GalaDLNAListener;
import com.norlelor.android.dlna.sdk.mediarenderer.QuicklySendMessageListener;

import org.jupnp.binding.annotations.UpnpAction;
import org.jupnp.binding.annotations.UpnpInputArgument;
import org.jupnp.binding.annotations.UpnpOutputArgument;
import org.jupnp.binding.annotations.UpnpService;
import org.jupnp.binding.annotations.UpnpServiceId;
import org.jupnp.binding.annotations.UpnpServiceType;
import org.jupnp.binding.annotations.UpnpStateVariable;
import org.jupnp.binding.annotations.UpnpStateVariables;
import org.jupnp.model.action.ActionException;
import org.jupnp.model.profile.RemoteClientInfo;
import org.jupnp.model.types.ErrorCode;
import org.jupnp.model.types.UnsignedIntegerFourBytes;

import java.util.Vector;

/**
 * PrivateServer:1, the phone app's own channel: SendMessage (answered through the
 * GalaDLNAListener, what 5), QuicklySendMessage (one-way, QuicklySendMessageListener, what 1) and
 * the evented notices MobileNotify / LandeRelNotify. Each phone that sends a message joins the
 * client list; the first message of a new phone is a connect notice.
 */
@UpnpService(
        serviceId = @UpnpServiceId("PrivateServer"),
        serviceType = @UpnpServiceType(value = "PrivateServer", version = 1))
@UpnpStateVariables({
        // Only the two notices are evented, read by jUPnP from mobileNotify and landeRelNotify;
        // the Message and Result arguments bind to the A_ARG_TYPE_ variables of the same names.
        @UpnpStateVariable(name = "MobileNotify", datatype = "string"),
        @UpnpStateVariable(name = "LandeRelNotify", datatype = "string"),
        @UpnpStateVariable(name = "A_ARG_TYPE_InstanceID", datatype = "ui4", sendEvents = false),
        @UpnpStateVariable(name = "A_ARG_TYPE_Message", datatype = "string", sendEvents = false),
        @UpnpStateVariable(name = "A_ARG_TYPE_Result", datatype = "string", sendEvents = false)
})
public class PrivateServer extends EventedService {

    private static final String TAG = "PrivateServer";
    private static final int WHAT_SEND_MESSAGE = 5;
    private static final int WHAT_QUICKLY_SEND_MESSAGE = 1;

    private GalaDLNAListener galaDLNAListener;
    private QuicklySendMessageListener quicklySendMessageListener;
    private ControlPointConnectRendererListener connectListener;
    // Starts false, so QuicklySendMessage fails until setQuicklySend(true); volatile because the
    // app sets it while incoming actions read it.
    private volatile boolean quicklySend;
    // Holds host addresses, each at most once; getClientList hands out this live Vector, so code
    // that iterates it should hold its monitor as the methods here do.
    private final Vector<String> clientList = new Vector<>();
    private volatile String mobileNotify = "";
    private volatile String landeRelNotify = "";

    public void setGalaDLNAListener(GalaDLNAListener listener) {
        galaDLNAListener = listener;
    }

    public void setQuicklySendMessageListener(QuicklySendMessageListener listener) {
        quicklySendMessageListener = listener;
    }

    public void setControlPointConnectRendererListener(ControlPointConnectRendererListener listener) {
        connectListener = listener;
    }

    public void setQuicklySend(boolean enable) {
        quicklySend = enable;
    }

    public Vector<String> getClientList() {
        return clientList;
    }

    /**
     * The renderer went down: a non-empty client list is told false and cleared.
     */
    public void disconnectClients() {
        boolean hadClients;
        synchronized (clientList) {
            hadClients = !clientList.isEmpty();
            clientList.clear();
        }
        // The callback runs after the lock is released and only when something was removed, so
        // repeated calls report one disconnect.
        if (hadClients && connectListener != null) {
            connectListener.onReceiveDeviceConnect(false);
        }
    }

    /**
     * toApp false sets MobileNotify, true LandeRelNotify; every subscriber gets the message.
     */
    public void notifyMessage(String message, boolean toApp) {
        // The value is stored before fire, so subscribers read the new message, while the other
        // variable keeps its last value.
        if (toApp) {
            landeRelNotify = message;
            fire("LandeRelNotify");
        } else {
            mobileNotify = message;
            fire("MobileNotify");
        }
    }

    @UpnpAction(out = @UpnpOutputArgument(name = "Result"))
    public String sendMessage(@UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes instanceId,
                              @UpnpInputArgument(name = "Message") String message,
                              RemoteClientInfo clientInfo) {
        // The client is recorded before the listener runs, so a new phone's connect notice comes
        // before its first message is handled.
        addClient(clientInfo);
        // The listener writes the reply into outArg; if it writes nothing, Result is an empty
        // string.
        StringBuffer outArg = new StringBuffer();
        galaDLNAListener.onReceiveSendMessage(WHAT_SEND_MESSAGE, message, outArg);
        return outArg.toString();
    }

    @UpnpAction
    public void quicklySendMessage(@UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes instanceId,
                                   @UpnpInputArgument(name = "Message") String message,
                                   RemoteClientInfo clientInfo) throws ActionException {
        // Checked before addClient, so a rejected call neither registers the phone nor sends a
        // connect notice.
        if (!quicklySend) {
            throw new ActionException(ErrorCode.ACTION_FAILED, "QuicklySendMessage is off");
        }
        addClient(clientInfo);
        quicklySendMessageListener.onReceiveQuicklySendMessage(WHAT_QUICKLY_SEND_MESSAGE, message);
    }

    private void addClient(RemoteClientInfo clientInfo) {
        // Without a remote address the message is still handled, but no client is recorded.
        if (clientInfo == null || clientInfo.getRemoteAddress() == null) {
            return;
        }
        String address = clientInfo.getRemoteAddress().getHostAddress();
        boolean added = false;
        synchronized (clientList) {
            // The contains check and the add run under one lock, so two simultaneous first
            // messages from one phone give a single connect notice; the callback runs after the
            // lock is released.
            if (!clientList.contains(address)) {
                clientList.add(address);
                added = true;
            }
        }
        if (added) {
            Log.i(TAG, "New client " + address);
            if (connectListener != null) {
                connectListener.onReceiveDeviceConnect(true);
            }
        }
    }
}
