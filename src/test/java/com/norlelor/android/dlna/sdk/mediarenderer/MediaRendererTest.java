package com.norlelor.android.dlna.sdk.mediarenderer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.landerel.qimo.QimoHelper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The renderer on 127.0.0.1 inside the namespace, driven over real SSDP and HTTP by
 * RendererTestClient; a recording listener stands for the receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaRendererTest {

    /**
     * A device type of its own, which the description must carry in place of the default.
     */
    private static final String TYPE = "urn:schemas-upnp-org:device:TestRenderer:1";
    private static final String UUID = "5e1b7c3a-0d2f-4c61-9a3e-7f00d2a1b001";
    /**
     * DIDL-Lite metadata with one video item. Its title, class and res URL are what the parsed
     * model must report.
     */
    private static final String DIDL = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" "
            + "xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">"
            + "<item id=\"1\" parentID=\"0\" restricted=\"1\"><dc:title>A film</dc:title>"
            + "<upnp:class>object.item.videoItem</upnp:class>"
            + "<res protocolInfo=\"http-get:*:video/mp4:*\">http://127.0.0.1/v.mp4</res></item></DIDL-Lite>";

    private static String defaultType;
    private static MediaRenderer renderer;
    private static RendererTestClient client;
    private static final Recorder recorder = new Recorder();

    @BeforeClass
    public static void startRenderer() throws Exception {
        // DEVICE_TYPE is static, so its default is saved here and restored in stopRenderer. It is
        // changed before the renderer is built and initialized.
        defaultType = MediaRenderer.DEVICE_TYPE;
        MediaRenderer.DEVICE_TYPE = TYPE;
        renderer = new MediaRenderer(1, 0);
        renderer.setServerIP("127.0.0.1");
        renderer.setFriendlyName("Living room");
        renderer.setManufacture("Maker");
        renderer.setModelName("Model");
        renderer.setQPlaySoftwareCapability("QPlay:2.1");
        renderer.setTVGUOSN("SN0001");
        renderer.setDONGLEVERSION(3);
        renderer.setStandardDLNAListener(recorder);
        renderer.setAVTransportListener(recorder);
        renderer.setQPlayListener(recorder);
        renderer.setGalaDLNAListener(recorder);
        renderer.setQuicklySendMessageListener(recorder);
        renderer.setControlPointConnectRendererListener(recorder);
        renderer.setQuicklySend(true);
        // The fixed UUID becomes the UDN, and the stop test expects it in the byebye.
        renderer.initialize(UUID);
        assertTrue(renderer.start());
        // Waits up to 5000 ms for an SSDP answer. The location found there is the description URL
        // that the client works from.
        String location = RendererTestClient.discover("urn:schemas-upnp-org:service:AVTransport:1", 5000);
        assertNotNull("found by SSDP", location);
        client = new RendererTestClient(location);
    }

    @AfterClass
    public static void stopRenderer() {
        // renderer is null if construction failed in startRenderer, and the type must be restored
        // anyway.
        if (renderer != null) {
            renderer.stop();
        }
        MediaRenderer.DEVICE_TYPE = defaultType;
    }

    @Test
    public void descriptionCarriesNameTypeVendorElementsAndQPlay() throws Exception {
        String served = client.getDescription(); 
        assertTrue(served.contains("<friendlyName>Living room</friendlyName>"));
        assertTrue(served.contains("<deviceType>" + TYPE + "</deviceType>"));
        assertTrue(served.contains("<UDN>uuid:" + UUID + "</UDN>"));
        assertTrue(served.contains("<TVGUOSN>SN0001</TVGUOSN>"));
        assertTrue(served.contains("<DONGLEVERSION>3</DONGLEVERSION>"));
        assertTrue(served.matches("(?s).*<qq:X_QPlay_SoftwareCapability xmlns:qq=\"http://www.tencent.com\">"
                + "QPlay:2\\.1</qq:X_QPlay_SoftwareCapability>.*"));
        assertTrue(served.contains("urn:schemas-tencent-com:service:QPlay:1"));
        // The description served over HTTP is exactly the string the renderer builds.
        assertEquals(served, renderer.getDescriptionXml());

        // QimoHelper.setName before start: the name and the MD5 of the description change.
        QimoHelper helper = new QimoHelper();
        helper.setName("First");
        String first = helper.getMediaRenderer().getDescriptionXml();
        helper.setName("Second");
        String second = helper.getMediaRenderer().getDescriptionXml();
        assertTrue(first.contains("<friendlyName>First</friendlyName>"));
        assertTrue(second.contains("<friendlyName>Second</friendlyName>"));
        assertNotEquals(md5(first), md5(second));
        // the MD5 covers every byte of the description that setName read, names beyond ASCII too
        helper.setName("K\u00fcche");
        String read = helper.getMediaRenderer().getDescriptionXml();
        helper.setName("K\u00fcche");
        byte[] digest = MessageDigest.getInstance("MD5").digest(read.getBytes(StandardCharsets.UTF_8));
        // BigInteger(1, digest) keeps the value positive, and %032x pads it to 32 lowercase hex
        // digits, which keeps any leading zeros.
        assertEquals(String.format("%032x", new BigInteger(1, digest)),
                md5(helper.getMediaRenderer().getDescriptionXml()));
    }

    @Test
    public void avTransportAndRenderingControlActionsReachTheListeners() throws Exception {
        // The metadata is parsed into a DlnaMediaModel, which the recorder keeps.
        client.call("AVTransport", "SetAVTransportURI", "InstanceID", "0",
                "CurrentURI", "http://127.0.0.1/v.mp4", "CurrentURIMetaData", DIDL);
        assertEquals("SetAVTransportURI 0 http://127.0.0.1/v.mp4", recorder.last());
        assertEquals("A film", recorder.model.getTitle());
        assertEquals("object.item.videoItem", recorder.model.getObjectClass());
        assertEquals("http://127.0.0.1/v.mp4", recorder.model.getUrl());
        Map<String, String> media = client.call("AVTransport", "GetMediaInfo", "InstanceID", "0");
        assertEquals("http://127.0.0.1/v.mp4", media.get("CurrentURI"));
        assertEquals(DIDL, media.get("CurrentURIMetaData"));
        // MediaDuration comes from the recorder's getTrackDuration, "1:30:00".
        assertEquals("1:30:00", media.get("MediaDuration"));

        client.call("AVTransport", "SetAVTransportURI", "InstanceID", "0",
                "CurrentURI", "http://127.0.0.1/w.mp4", "CurrentURIMetaData", "");
        // Empty metadata gives a null model.
        assertNull(recorder.model);

        // Each row holds the unit, the target and the unit number that is expected: REL_TIME gives
        // 1, ABS_TIME 2, TRACK_NR 3 and ABS_COUNT 0. The recorder writes the unit before the id.
        for (String[] seek : new String[][]{{"REL_TIME", "00:01:02", "1"}, {"ABS_TIME", "0:00:05.500", "2"},
                {"TRACK_NR", "3", "3"}, {"ABS_COUNT", "7", "0"}}) {
            client.call("AVTransport", "Seek", "InstanceID", "0", "Unit", seek[0], "Target", seek[1]);
            assertEquals("Seek " + seek[2] + " 0 " + seek[0] + "=" + seek[1], recorder.last());
        }

        // RelTime and AbsTime both come from the recorder's getPosition, "0:01:40".
        Map<String, String> position = client.call("AVTransport", "GetPositionInfo", "InstanceID", "0");
        assertEquals("0:01:40", position.get("RelTime"));
        assertEquals("0:01:40", position.get("AbsTime"));
        assertEquals("1:30:00", position.get("TrackDuration"));

        client.call("RenderingControl", "SetVolume", "InstanceID", "0", "Channel", "Master", "DesiredVolume", "35");
        assertEquals("SetVolume 0 Master 35", recorder.last());
        // The listener returns an out-of-range 70000, and the action reports CurrentVolume as 0.
        recorder.volume = 70000;
        assertEquals("0", client.call("RenderingControl", "GetVolume", "InstanceID", "0", "Channel", "Master")
                .get("CurrentVolume"));
    }

    @Test
    public void qplayActionsReachTheListenerAnd718IsAFault() throws Exception {
        Map<String, String> out = client.call("QPlay", "InsertTracks", "QueueID", "q1",
                "StartingIndex", "2", "TracksMetaData", "{\"tracks\":[]}");
        assertEquals("InsertTracks q1 2 {\"tracks\":[]}", recorder.last());
        // The listener's default answer "1" comes back as NumberOfSuccess.
        assertEquals("1", out.get("NumberOfSuccess"));

        // An answer of "718" turns into a fault with errorCode 718. It is set back to "1" before
        // the assertion, so a failure cannot leave it in place for the other tests.
        recorder.qplayAnswer = "718";
        out = client.call("QPlay", "GetTracksCount");
        recorder.qplayAnswer = "1";
        assertEquals("718", out.get("errorCode"));
    }

    @Test
    public void subscribersGetNotifyMessageAndPlayingState() throws Exception {
        // Both subscriptions are closed at the end of the block, even when an await fails.
        try (RendererTestClient.Subscription privateServer = client.subscribe("PrivateServer");
             RendererTestClient.Subscription avTransport = client.subscribe("AVTransport")) {
            // false sends the message as MobileNotify and true as LandeRelNotify, both on the
            // PrivateServer service.
            renderer.NotifyMessage("{\"to\":\"phone\"}", false);
            renderer.NotifyMessage("{\"to\":\"app\"}", true);
            assertNotNull(privateServer.await("MobileNotify", "{\"to\":\"phone\"}", 5000));
            assertNotNull(privateServer.await("LandeRelNotify", "{\"to\":\"app\"}", 5000));

            // The LastChange event that contains PLAYING must also carry the URI and track 2 that
            // were passed here.
            renderer.getAVTransport().setPlayingState("PLAYING", "http://127.0.0.1/a.mp3", 2, null, null);
            String lastChange = avTransport.await("LastChange", "PLAYING", 5000);
            assertNotNull(lastChange);
            assertTrue(lastChange.contains("<TransportState val=\"PLAYING\"/>"));
            assertTrue(lastChange.contains("<AVTransportURI val=\"http://127.0.0.1/a.mp3\"/>"));
            assertTrue(lastChange.contains("<CurrentTrack val=\"2\"/>"));
        }
    }

    @Test
    public void messagesListTheCallerAndStopSaysByebye() throws Exception {
        Map<String, String> out = client.call("PrivateServer", "SendMessage", "InstanceID", "0",
                "Message", "{\"type\":\"control\"}");
        // SendMessage reaches the Gala listener with what code 5, and whatever the listener
        // appends to outArg becomes Result.
        assertEquals("SendMessage 5 {\"type\":\"control\"}", recorder.last());
        assertEquals("{\"result\":true}", out.get("Result"));
        client.call("PrivateServer", "QuicklySendMessage", "InstanceID", "0", "Message", "quick");
        assertEquals("QuicklySendMessage 1 quick", recorder.last());
        // The client list holds the caller's address. The connect callback fired once even though
        // two messages came in.
        assertEquals(Arrays.asList("127.0.0.1"), new ArrayList<>(renderer.getClientList()));
        assertEquals(1, recorder.count("connect true"));
        // With quick send off, the action is answered with errorCode 501. It is turned back on at
        // once, because the other tests share the renderer.
        renderer.setQuicklySend(false);
        out = client.call("PrivateServer", "QuicklySendMessage", "InstanceID", "0", "Message", "off");
        renderer.setQuicklySend(true);
        assertEquals("501", out.get("errorCode"));

        // The location is found again before the stop, so that its port is known for the restart
        // check.
        String location = RendererTestClient.discover("urn:schemas-upnp-org:service:AVTransport:1", 5000);
        // The SSDP socket is opened before the stop, so the byebye cannot be missed.
        try (MulticastSocket ssdp = RendererTestClient.ssdpListener()) {
            assertTrue(renderer.stop());
            assertNotNull(RendererTestClient.awaitSsdp(ssdp, 5000, "ssdp:byebye", "uuid:" + UUID));
        }
        // Stopping empties the client list and reports the disconnection once.
        assertTrue(renderer.getClientList().isEmpty());
        assertEquals(1, recorder.count("connect false"));

        // Start fails while the port is taken, and serves again once it is free.
        try (ServerSocket taken = new ServerSocket(new URL(location).getPort(), 1, InetAddress.getByName("127.0.0.1"))) {
            assertFalse(renderer.start());
        }
        assertTrue(renderer.start());
        assertEquals(client.getDescription(), RendererTestClient.get(location));
    }

    private static String md5(String description) {
        // Takes the 32 lowercase hex digits inside DescriptionXmlMd5, and fails the test if the
        // element is missing.
        Matcher m = Pattern.compile("<DescriptionXmlMd5>([0-9a-f]{32})</DescriptionXmlMd5>").matcher(description);
        assertTrue(m.find());
        return m.group(1);
    }

    /** Stands for the receiver: records each call as one line. */
    static class Recorder implements StandardDLNAListener, AVTransportListener, QPlayListener, GalaDLNAListener,
            QuicklySendMessageListener, ControlPointConnectRendererListener {

        /**
         * The list is only touched through the synchronized methods. The fields that the test sets
         * and the server-side calls read are volatile, since those calls may run on threads other
         * than the test's.
         */
        final List<String> calls = new ArrayList<>();
        volatile DlnaMediaModel model;
        volatile String qplayAnswer = "1";
        volatile int volume = 20;

        synchronized void add(String call) {
            calls.add(call);
        }

        /**
         * Throws if nothing has been recorded yet.
         */
        synchronized String last() {
            return calls.get(calls.size() - 1);
        }

        /**
         * Counts exact matches only, so "connect true" and "connect false" are counted apart.
         */
        synchronized int count(String call) {
            int n = 0;
            for (String c : calls) {
                n += c.equals(call) ? 1 : 0;
            }
            return n;
        }

        @Override
        public void SetAVTransportURI(int id, String uri, DlnaMediaModel model) {
            this.model = model;
            add("SetAVTransportURI " + id + " " + uri);
        }

        @Override
        public void SetNextAVTransportURI(int id, String uri, DlnaMediaModel model) {
            add("SetNextAVTransportURI " + id + " " + uri);
        }

        @Override
        public void Play(int id, String speed) {
            add("Play " + id + " " + speed);
        }

        @Override
        public void Pause(int id) {
            add("Pause " + id);
        }

        @Override
        public void Stop(int id) {
            add("Stop " + id);
        }

        @Override
        public void Seek(int id, int unit, String position) {
            // The unit comes before the id, so a REL_TIME seek on instance 0 reads "Seek 1 0
            // REL_TIME=...".
            add("Seek " + unit + " " + id + " " + position);
        }

        @Override
        public void Next(int id) {
            add("Next " + id);
        }

        @Override
        public void Previous(int id) {
            add("Previous " + id);
        }

        @Override
        public void SetPlayMode(int id, String playMode) {
            add("SetPlayMode " + id + " " + playMode);
        }

        @Override
        public boolean GetMute(int id, String channel) {
            // Always reports unmuted. GetVolume returns the volume field, which the test can set.
            return false;
        }

        @Override
        public void SetMute(int id, String channel, boolean desiredMute) {
            add("SetMute " + id + " " + channel + " " + desiredMute);
        }

        @Override
        public int GetVolume(int id, String channel) {
            return volume;
        }

        @Override
        public void SetVolume(int id, String channel, int desiredVolume) {
            add("SetVolume " + id + " " + channel + " " + desiredVolume);
        }

        @Override
        public String getPosition() {
            return "0:01:40";
        }

        @Override
        public String getTrackDuration() {
            return "1:30:00";
        }

        @Override
        public String onSetTracksInfoReceived(String queueID, String startIndex, String nextIndex, String tracksData) {
            add("SetTracksInfo " + queueID + " " + startIndex + " " + nextIndex + " " + tracksData);
            return qplayAnswer;
        }

        @Override
        public String onInsertTracksReceived(String queueID, String startingIndex, String tracksData) {
            add("InsertTracks " + queueID + " " + startingIndex + " " + tracksData);
            return qplayAnswer;
        }

        @Override
        public String onRemoveTracksReceived(String queueID, String startingIndex, String numberOfTracks) {
            add("RemoveTracks " + queueID + " " + startingIndex + " " + numberOfTracks);
            return qplayAnswer;
        }

        @Override
        public String onRemoveAllTracksReceived(String queueID, String updateID) {
            add("RemoveAllTracks " + queueID + " " + updateID);
            return qplayAnswer;
        }

        @Override
        public String onGetTracksInfoReceived(String startingIndex, String numberOfTracks) {
            add("GetTracksInfo " + startingIndex + " " + numberOfTracks);
            return qplayAnswer;
        }

        @Override
        public String onGetTracksCountReceived() {
            add("GetTracksCount");
            return qplayAnswer;
        }

        @Override
        public String onGetMaxTracksReceived() {
            add("GetMaxTracks");
            return qplayAnswer;
        }

        @Override
        public void onQPlayAuthReceived(String authInfo) {
            add("QPlayAuth " + authInfo);
        }

        @Override
        public void onSetNetworkReceived(String ssid, String ip, String bssid, String RSSI) {
            add("SetNetwork " + ssid + " " + ip + " " + bssid + " " + RSSI);
        }

        @Override
        public String onGetLyricSupportTypeReceived() {
            add("GetLyricSupportType");
            return qplayAnswer;
        }

        @Override
        public void onSetLyricReceived(String songID, String type, String lyric) {
            add("SetLyric " + songID + " " + type + " " + lyric);
        }

        @Override
        public void onReceiveSendMessage(int what, String message, StringBuffer outArg) {
            add("SendMessage " + what + " " + message);
            // The appended text is what the SendMessage action returns as Result.
            outArg.append("{\"result\":true}");
        }

        @Override
        public void onReceiveQuicklySendMessage(int what, String message) {
            add("QuicklySendMessage " + what + " " + message);
        }

        @Override
        public void onReceiveDeviceConnect(boolean connected) {
            add("connect " + connected);
        }
    }
}
