/*
 * Keeps the transport state that control points read, under this object's monitor. Actions write
 * the URIs and the play mode, the player writes state, URI, track and metadata through
 * setPlayingState, and durations and positions are asked of the listener at each read. Most action
 * bodies copy the listener into a local and forward the call; the query actions have empty bodies,
 * and jUPnP fills their outputs from the getters and fields named after the state variables.
 * LastChange is the only evented variable, and setPlayingState is the only method that fires it.
 */
package com.norlelor.android.dlna.sdk.mediarenderer.service;

import android.util.Log;

import com.norlelor.android.dlna.sdk.mediarenderer.AVTransportListener;
import com.norlelor.android.dlna.sdk.mediarenderer.DlnaMediaModel;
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
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * AVTransport:1 (InstanceID 0). The actions go to the StandardDLNAListener, GetPositionInfo asks
 * the AVTransportListener for the times, and the player's state comes back through
 * setPlayingState, evented as LastChange.
 */
@UpnpService(
        serviceId = @UpnpServiceId("AVTransport"),
        serviceType = @UpnpServiceType(value = "AVTransport", version = 1))
@UpnpStateVariables({
        // jUPnP reads each variable from the field or getter named after it, e.g. TransportState
        // from transportState and CurrentTrackDuration from getCurrentTrackDuration, so renaming
        // one of those breaks the binding; ui4 variables are backed by UnsignedIntegerFourBytes
        // and i4 ones by Integer.
        @UpnpStateVariable(name = "TransportState", datatype = "string", sendEvents = false),
        @UpnpStateVariable(name = "TransportStatus", datatype = "string", sendEvents = false),
        @UpnpStateVariable(name = "TransportPlaySpeed", datatype = "string", sendEvents = false),
        @UpnpStateVariable(name = "CurrentPlayMode", datatype = "string", sendEvents = false),
        @UpnpStateVariable(name = "NumberOfTracks", datatype = "ui4", sendEvents = false),
        @UpnpStateVariable(name = "CurrentMediaDuration", datatype = "string", sendEvents = false),
        @UpnpStateVariable(name = "AVTransportURI", datatype = "string", sendEvents = false),
        @UpnpStateVariable(name = "AVTransportURIMetaData", datatype = "string", sendEvents = false),
        @UpnpStateVariable(name = "NextAVTransportURI", datatype = "string", sendEvents = false),
        @UpnpStateVariable(name = "NextAVTransportURIMetaData", datatype = "string", sendEvents = false),
        @UpnpStateVariable(name = "PlaybackStorageMedium", datatype = "string", sendEvents = false),
        @UpnpStateVariable(name = "RecordStorageMedium", datatype = "string", sendEvents = false),
        @UpnpStateVariable(name = "RecordMediumWriteStatus", datatype = "string", sendEvents = false),
        @UpnpStateVariable(name = "CurrentTrack", datatype = "ui4", sendEvents = false),
        @UpnpStateVariable(name = "CurrentTrackDuration", datatype = "string", sendEvents = false),
        @UpnpStateVariable(name = "CurrentTrackMetaData", datatype = "string", sendEvents = false),
        @UpnpStateVariable(name = "CurrentTrackURI", datatype = "string", sendEvents = false),
        @UpnpStateVariable(name = "RelativeTimePosition", datatype = "string", sendEvents = false),
        @UpnpStateVariable(name = "AbsoluteTimePosition", datatype = "string", sendEvents = false),
        @UpnpStateVariable(name = "RelativeCounterPosition", datatype = "i4", sendEvents = false),
        @UpnpStateVariable(name = "AbsoluteCounterPosition", datatype = "i4", sendEvents = false),
        @UpnpStateVariable(name = "LastChange", datatype = "string"),
        @UpnpStateVariable(name = "A_ARG_TYPE_InstanceID", datatype = "ui4", sendEvents = false),
        @UpnpStateVariable(name = "A_ARG_TYPE_SeekMode", datatype = "string", sendEvents = false),
        @UpnpStateVariable(name = "A_ARG_TYPE_SeekTarget", datatype = "string", sendEvents = false)
})
public class AVTransport extends EventedService {

    private static final String TAG = "AVTransport";
    // Reported for both durations and both positions while no AVTransportListener is set.
    private static final String ZERO_TIME = "00:00:00";

    private StandardDLNAListener standardDLNAListener;
    private AVTransportListener avTransportListener;

    // Only setPlayingState changes it, so GetTransportInfo and LastChange say NO_MEDIA_PRESENT
    // until the player first reports a state.
    private String transportState = "NO_MEDIA_PRESENT";
    private String transportStatus = "OK";
    // Nothing here assigns it, so GetTransportInfo reports speed "1" whatever speed Play received.
    private String transportPlaySpeed = "1";
    private String currentPlayMode = "NORMAL";
    // Stays 0 in GetMediaInfo, since no method here changes it.
    private UnsignedIntegerFourBytes numberOfTracks = new UnsignedIntegerFourBytes(0);
    private String playbackStorageMedium = "NETWORK";
    private String recordStorageMedium = "NOT_IMPLEMENTED";
    private String recordMediumWriteStatus = "NOT_IMPLEMENTED";
    private UnsignedIntegerFourBytes currentTrack = new UnsignedIntegerFourBytes(0);
    private String currentTrackMetaData = "";
    private String currentTrackURI = "";
    // Neither counter is assigned here, so GetPositionInfo reports Integer.MAX_VALUE (2147483647)
    // for RelCount and AbsCount.
    private Integer relativeCounterPosition = Integer.MAX_VALUE;
    private Integer absoluteCounterPosition = Integer.MAX_VALUE;
    // Written by SetAVTransportURI and overwritten by setPlayingState when it gets a non-null uri;
    // read as CurrentURI through getAVTransportURI.
    private String uri = "";
    private String uriMetaData = "";
    // Only SetNextAVTransportURI writes these, and GetMediaInfo reads them through the
    // synchronized getters.
    private String nextUri = "";
    private String nextUriMetaData = "";

    public void setStandardDLNAListener(StandardDLNAListener listener) {
        standardDLNAListener = listener;
    }

    public void setAVTransportListener(AVTransportListener listener) {
        avTransportListener = listener;
    }

    /**
     * The player's state, evented through LastChange; a null argument leaves its variable as it is.
     */
    public void setPlayingState(String state, String uri, int track, String trackMetaData, String uriMetaData) {
        // The fields change under the monitor, so getLastChange and the other synchronized getters
        // never see half an update, such as a new URI with the old metadata.
        synchronized (this) {
            if (state != null) {
                transportState = state;
            }
            // A new URI is both the transport URI and the current track URI.
            if (uri != null) {
                this.uri = uri;
                currentTrackURI = uri;
            }
            // Unlike the strings, track is applied on every call; a negative value is out of range
            // for an unsigned four-byte integer, so -1 is stored as 0.
            currentTrack = new UnsignedIntegerFourBytes(Math.max(track, 0));
            if (trackMetaData != null) {
                currentTrackMetaData = trackMetaData;
            }
            if (uriMetaData != null) {
                this.uriMetaData = uriMetaData;
            }
        }
        // Fired after the synchronized block, so the monitor is not held while jUPnP's listeners
        // run and read the new values back through getLastChange.
        fire("LastChange");
    }

    // Builds the value for the single InstanceID 0 and escapes each string, so a null becomes an
    // empty val and "a&b" becomes "a&amp;b"; CurrentTrack prints as a number and needs no
    // escaping, and times and durations are not part of the event.
    public synchronized String getLastChange() {
        return "<Event xmlns=\"urn:schemas-upnp-org:metadata-1-0/AVT/\"><InstanceID val=\"0\">"
                + "<TransportState val=\"" + escape(transportState) + "\"/>"
                + "<TransportStatus val=\"" + escape(transportStatus) + "\"/>"
                + "<CurrentPlayMode val=\"" + escape(currentPlayMode) + "\"/>"
                + "<AVTransportURI val=\"" + escape(uri) + "\"/>"
                + "<AVTransportURIMetaData val=\"" + escape(uriMetaData) + "\"/>"
                + "<CurrentTrack val=\"" + currentTrack + "\"/>"
                + "<CurrentTrackURI val=\"" + escape(currentTrackURI) + "\"/>"
                + "<CurrentTrackMetaData val=\"" + escape(currentTrackMetaData) + "\"/>"
                + "</InstanceID></Event>";
    }

    public synchronized String getAVTransportURI() {
        return uri;
    }

    public synchronized String getAVTransportURIMetaData() {
        return uriMetaData;
    }

    public synchronized String getNextAVTransportURI() {
        return nextUri;
    }

    public synchronized String getNextAVTransportURIMetaData() {
        return nextUriMetaData;
    }

    // The listener is read into a local once, so the null check and the call use the same object
    // even if setAVTransportListener runs meanwhile.
    public String getCurrentTrackDuration() {
        AVTransportListener listener = avTransportListener;
        return listener == null ? ZERO_TIME : listener.getTrackDuration();
    }

    public String getCurrentMediaDuration() {
        return getCurrentTrackDuration();
    }

    public String getRelativeTimePosition() {
        AVTransportListener listener = avTransportListener;
        return listener == null ? ZERO_TIME : listener.getPosition();
    }

    public String getAbsoluteTimePosition() {
        return getRelativeTimePosition();
    }

    @UpnpAction
    public void setAVTransportURI(@UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes instanceId,
                                  @UpnpInputArgument(name = "CurrentURI", stateVariable = "AVTransportURI") String currentURI,
                                  @UpnpInputArgument(name = "CurrentURIMetaData", stateVariable = "AVTransportURIMetaData") String metaData) {
        Log.i(TAG, "SetAVTransportURI " + currentURI);
        synchronized (this) {
            // Nulls are stored as empty strings, so LastChange and GetMediaInfo never carry null,
            // while the listener still gets the raw currentURI. No event is fired here; LastChange
            // follows only when the player calls setPlayingState.
            uri = currentURI == null ? "" : currentURI;
            uriMetaData = metaData == null ? "" : metaData;
        }
        StandardDLNAListener listener = standardDLNAListener;
        if (listener != null) {
            // parseMetaData runs on every call, so the listener can get a null model together with
            // a usable URI.
            listener.SetAVTransportURI(instanceId.getValue().intValue(), currentURI, parseMetaData(currentURI, metaData));
        }
    }

    @UpnpAction
    public void setNextAVTransportURI(@UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes instanceId,
                                      @UpnpInputArgument(name = "NextURI", stateVariable = "AVTransportURI") String nextURI,
                                      @UpnpInputArgument(name = "NextURIMetaData", stateVariable = "AVTransportURIMetaData") String metaData) {
        synchronized (this) {
            // Kept only for the NextURI and NextURIMetaData outputs of GetMediaInfo;
            // setPlayingState never touches them.
            nextUri = nextURI == null ? "" : nextURI;
            nextUriMetaData = metaData == null ? "" : metaData;
        }
        StandardDLNAListener listener = standardDLNAListener;
        if (listener != null) {
            listener.SetNextAVTransportURI(instanceId.getValue().intValue(), nextURI, parseMetaData(nextURI, metaData));
        }
    }

    @UpnpAction
    public void play(@UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes instanceId,
                     @UpnpInputArgument(name = "Speed", stateVariable = "TransportPlaySpeed") String speed) {
        StandardDLNAListener listener = standardDLNAListener;
        if (listener != null) {
            // The speed is passed on unchecked and is not stored.
            listener.Play(instanceId.getValue().intValue(), speed);
        }
    }

    @UpnpAction
    public void pause(@UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes instanceId) {
        StandardDLNAListener listener = standardDLNAListener;
        if (listener != null) {
            listener.Pause(instanceId.getValue().intValue());
        }
    }

    @UpnpAction
    public void stop(@UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes instanceId) {
        StandardDLNAListener listener = standardDLNAListener;
        if (listener != null) {
            listener.Stop(instanceId.getValue().intValue());
        }
    }

    /**
     * The listener gets the unit's code (1 REL_TIME, 2 ABS_TIME, 3 TRACK_NR, 0 other) and
     * "UNIT=target".
     */
    @UpnpAction
    public void seek(@UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes instanceId,
                     @UpnpInputArgument(name = "Unit", stateVariable = "A_ARG_TYPE_SeekMode") String unit,
                     @UpnpInputArgument(name = "Target", stateVariable = "A_ARG_TYPE_SeekTarget") String target) {
        // Example: Unit "REL_TIME" with Target "00:01:30" on InstanceID 0 gives Seek(0, 1,
        // "REL_TIME=00:01:30"); a unit not listed still reaches the listener, with code 0.
        int unitCode;
        if ("REL_TIME".equals(unit)) {
            unitCode = 1;
        } else if ("ABS_TIME".equals(unit)) {
            unitCode = 2;
        } else if ("TRACK_NR".equals(unit)) {
            unitCode = 3;
        } else {
            unitCode = 0;
        }
        StandardDLNAListener listener = standardDLNAListener;
        if (listener != null) {
            listener.Seek(instanceId.getValue().intValue(), unitCode, unit + "=" + target);
        }
    }

    @UpnpAction
    public void next(@UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes instanceId) {
        StandardDLNAListener listener = standardDLNAListener;
        if (listener != null) {
            listener.Next(instanceId.getValue().intValue());
        }
    }

    @UpnpAction
    public void previous(@UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes instanceId) {
        StandardDLNAListener listener = standardDLNAListener;
        if (listener != null) {
            listener.Previous(instanceId.getValue().intValue());
        }
    }

    @UpnpAction
    public void setPlayMode(@UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes instanceId,
                            @UpnpInputArgument(name = "NewPlayMode", stateVariable = "CurrentPlayMode") String playMode) {
        synchronized (this) {
            // Stored before the listener runs, so the next LastChange carries the new mode even if
            // the listener throws; a null mode is stored as it is and shows as an empty val.
            currentPlayMode = playMode;
        }
        StandardDLNAListener listener = standardDLNAListener;
        if (listener != null) {
            listener.SetPlayMode(instanceId.getValue().intValue(), playMode);
        }
    }

    // The empty body is enough, since jUPnP fills the eight outputs from currentTrack,
    // getCurrentTrackDuration, currentTrackMetaData, currentTrackURI, the two time getters and the
    // two counter fields; the times therefore come from the AVTransportListener at the moment of
    // the request.
    @UpnpAction(out = {
            @UpnpOutputArgument(name = "Track", stateVariable = "CurrentTrack"),
            @UpnpOutputArgument(name = "TrackDuration", stateVariable = "CurrentTrackDuration"),
            @UpnpOutputArgument(name = "TrackMetaData", stateVariable = "CurrentTrackMetaData"),
            @UpnpOutputArgument(name = "TrackURI", stateVariable = "CurrentTrackURI"),
            @UpnpOutputArgument(name = "RelTime", stateVariable = "RelativeTimePosition"),
            @UpnpOutputArgument(name = "AbsTime", stateVariable = "AbsoluteTimePosition"),
            @UpnpOutputArgument(name = "RelCount", stateVariable = "RelativeCounterPosition"),
            @UpnpOutputArgument(name = "AbsCount", stateVariable = "AbsoluteCounterPosition")})
    public void getPositionInfo(@UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes instanceId) {
    }

    // Answers from transportState, transportStatus and transportPlaySpeed, of which only
    // transportState ever changes.
    @UpnpAction(out = {
            @UpnpOutputArgument(name = "CurrentTransportState", stateVariable = "TransportState"),
            @UpnpOutputArgument(name = "CurrentTransportStatus", stateVariable = "TransportStatus"),
            @UpnpOutputArgument(name = "CurrentSpeed", stateVariable = "TransportPlaySpeed")})
    public void getTransportInfo(@UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes instanceId) {
    }

    // getterName ties CurrentURI and CurrentURIMetaData to the synchronized getters; NextURI and
    // NextURIMetaData are found by their state variables' names, and MediaDuration comes from the
    // listener through getCurrentMediaDuration.
    @UpnpAction(out = {
            @UpnpOutputArgument(name = "NrTracks", stateVariable = "NumberOfTracks"),
            @UpnpOutputArgument(name = "MediaDuration", stateVariable = "CurrentMediaDuration"),
            @UpnpOutputArgument(name = "CurrentURI", stateVariable = "AVTransportURI", getterName = "getAVTransportURI"),
            @UpnpOutputArgument(name = "CurrentURIMetaData", stateVariable = "AVTransportURIMetaData",
                    getterName = "getAVTransportURIMetaData"),
            @UpnpOutputArgument(name = "NextURI", stateVariable = "NextAVTransportURI"),
            @UpnpOutputArgument(name = "NextURIMetaData", stateVariable = "NextAVTransportURIMetaData"),
            @UpnpOutputArgument(name = "PlayMedium", stateVariable = "PlaybackStorageMedium"),
            @UpnpOutputArgument(name = "RecordMedium", stateVariable = "RecordStorageMedium"),
            @UpnpOutputArgument(name = "WriteStatus", stateVariable = "RecordMediumWriteStatus")})
    public void getMediaInfo(@UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes instanceId) {
    }

    /**
     * The item that DIDL-Lite metadata describes; null when the metadata is empty or unparsable.
     */
    static DlnaMediaModel parseMetaData(String uri, String metaData) {
        // Empty or blank metadata gives null without parsing.
        if (metaData == null || metaData.trim().isEmpty()) {
            return null;
        }
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Namespace awareness together with the "*" namespace finds elements such as dc:title
            // or upnp:artist by local name, whatever prefixes the sender used.
            factory.setNamespaceAware(true);
            Document doc = factory.newDocumentBuilder()
                    .parse(new ByteArrayInputStream(metaData.getBytes(StandardCharsets.UTF_8)));
            NodeList items = doc.getElementsByTagNameNS("*", "item");
            if (items.getLength() == 0) {
                return null;
            }
            // Only the first item is read; any further items in the same metadata are ignored.
            Element item = (Element) items.item(0);
            DlnaMediaModel model = new DlnaMediaModel();
            model.setTitle(text(item, "title"));
            model.setArtist(text(item, "artist"));
            model.setAlbum(text(item, "album"));
            model.setAlbumUri(text(item, "albumArtURI"));
            model.setObjectClass(text(item, "class"));
            String res = text(item, "res");
            // The res text wins over the uri argument, which is the fallback only when res is
            // missing or blank: no res and uri X gives X, and with res blank and uri null the URL
            // is "".
            model.setUrl(res.isEmpty() && uri != null ? uri : res);
            return model;
        } catch (Exception e) {
            Log.w(TAG, "Unparsable metadata: " + e);
            return null;
        }
    }

    private static String text(Element item, String localName) {
        // Searches all descendants of the item, so the first match in document order is used even
        // if it is nested deeper; a missing element gives "".
        NodeList list = item.getElementsByTagNameNS("*", localName);
        return list.getLength() == 0 ? "" : list.item(0).getTextContent().trim();
    }
}
