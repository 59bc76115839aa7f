/*
 * Runs the multi-screen module the way a host app would and checks it from the phone's side under
 * Robolectric. Each step reaches the module only through ModuleHost's numbered get and send calls,
 * and drives it with the SOAP actions, event subscriptions and SSDP searches of
 * RendererTestClient. Results are read from the recording UI, the MultiScreen log tag, BLE
 * notifications collected by a shadow, and the pingbacks the local HTTP server receives. JUnit
 * makes a new instance for every step, so the helper, phone client and server are static: every
 * later step needs a01 to have run, and z01 tears it all down.
 */
package com.norlelor.multiscreen.dmr;

import static com.norlelor.multiscreen.dmr.ModuleHost.await;
import static com.norlelor.multiscreen.dmr.ModuleHost.get;
import static com.norlelor.multiscreen.dmr.ModuleHost.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.example.vendor.VendorServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.landerel.gala.PSConfigInfo;
import com.landerel.gala.PSServiceManager;
import com.landerel.gala.pingback.PingbackControl;
import com.landerel.gala.qimo.QimoHandler;
import com.norlelor.android.dlna.sdk.mediarenderer.BleModuleTest;
import com.norlelor.android.dlna.sdk.mediarenderer.RendererTestClient;
import com.norlelor.libble.LibBle;
import com.norlelor.libble.common.BlePacket;
import com.norlelor.multiscreen.dmr.model.msg.PushVideo;
import com.norlelor.video.module.ModuleRegisterMultiScreen;

import org.joor.Reflect;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.net.MulticastSocket;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The service as a host runs it: started once by the first step, driven by a phone over DLNA,
 * QPlay and Qimo messages on 127.0.0.1, and stopped by the last step. Steps run in name order.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@Config(shadows = {BleModuleTest.RecordingAdvertiser.class, BleModuleTest.NotifyingGattServer.class})
public class ModuleServiceTest {
    // The service and receive characteristic that c05 looks up on the shadowed GATT server; the
    // phone's message slices are written to the second one.
    static final UUID BLE_SERVICE = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    static final UUID BLE_RX = UUID.fromString("00002a06-0000-1000-8000-00805f9b34fb");
    // targetInterface "lo" keeps the renderer on the loopback interface, which a01 checks through
    // the discovered location; deviceName, uuid and deviceId come back in the device description.
    static final String CONFIG = "{\"deviceName\":\"Living Room\",\"deviceId\":\"SN-D1\","
            + "\"uuid\":\"3f0c1d2e-5a6b-4c7d-8e9f-0a1b2c3d4e5f\",\"targetInterface\":\"lo\","
            + "\"featureBitmap\":\"3\",\"hardVersion\":\"2\",\"appVersion\":\"1.0\",\"hardOper\":7}";
    static final String VIDEO_URI = "http://video.example.com/film.mp4";
    static final String RENDERER = "urn:schemas-upnp-org:device:MediaRenderer:1";

    // Static so that the one recorder handed to the module in a01 keeps receiving callbacks in
    // every later step; setUp only empties it.
    static final RecordingGalaMS ui = new RecordingGalaMS();
    // The object returned by get(102) in a01; every later send that needs it targets this same
    // object.
    static Object helper;
    static RendererTestClient phone;
    static VendorServer vendor;

    private Application app;

    @Before
    public void setUp() {
        // Robolectric gives each step a new Application, so anything registered with an earlier
        // one must be registered again, as d02 does.
        app = RuntimeEnvironment.getApplication();
        // Clearing the log and the UI here makes logged() and snapshot() see only what happened in
        // the current step.
        ShadowLog.clear();
        ui.clear();
    }

    // Registered, configured and started as a host does it: the renderer is found by SSDP on 127.0.0.1.
    @Test
    public void a01_startAsyncPublishesTheRendererAndTheUiGetsOnline() throws Exception {
        // Listens on port 80 for the config and pingback requests; c04 relies on the video-source
        // map it serves from this file, and c01 on the pingbacks it keeps.
        vendor = new VendorServer(new File("stubs/vendor/video_source.json"));
        vendor.start(80);
        ModuleRegisterMultiScreen.registerModules(app);
        // From here the order is fixed: the helper first, then the recorder, the boolean, the
        // application with CONFIG, and last the bare send that brings the renderer up.
        helper = get(102);
        send(103, helper, ui);
        send(106, helper, Boolean.TRUE);
        send(104, helper, app, CONFIG);
        send(107, helper);

        // The same query is expected to give FALSE after z01's send of 112, so it tracks whether
        // the server runs.
        assertEquals(Boolean.TRUE, get(105, helper));
        // await polls the condition for up to 10 s, because the ONLINE notice arrives from the
        // module's own thread after the send returns.
        assertTrue(await(() -> ui.snapshot().contains("notify:ONLINE"), 10000));
        // An SSDP search for the MediaRenderer device type; null would mean nothing answered
        // within 5 s.
        String location = RendererTestClient.discover(RENDERER, 5000);
        assertNotNull("found by SSDP", location);
        assertTrue(location.startsWith("http://127.0.0.1:"));
        // Shared by all later steps; only d01 and d02 search again, after the renderer has been
        // renamed or restarted.
        phone = new RendererTestClient(location);
        assertTrue(phone.getDescription().contains("<friendlyName>Living Room</friendlyName>"));
        assertTrue(phone.getDescription().contains("uuid:3f0c1d2e-5a6b-4c7d-8e9f-0a1b2c3d4e5f"));
        assertTrue(phone.getDescription().contains("SN-D1"));
    }

    // The first Qimo message from the phone's address is a connect notice.
    @Test
    public void a02_firstPhoneMessageIsAConnectNotice() throws Exception {
        // With an empty value the helper sends {"type":"control","control":"sync","value":{}};
        // only the log line is checked, not the reply.
        qimo("sync", "");
        assertTrue(await(() -> logged("controlCommand, s = onReceiveDeviceConnect"), 5000));
    }

    // A DLNA video push reaches the UI; a picture reaches onStart and is not supported.
    @Test
    public void b01_setAVTransportUriPushesTheVideoToTheUi() throws Exception {
        PushVideo video = pushDlnaVideo("A film");
        assertEquals("A film", video.title);
        assertEquals(VIDEO_URI, video.uri);
        // The session id that the module gives a DLNA push starts with "dlna".
        assertTrue(video.session.startsWith("dlna"));

        ui.clear();
        // The image item class in the DIDL metadata is what makes this push fail; only the log
        // line shows it, and the UI stays empty.
        phone.call("AVTransport", "SetAVTransportURI", "InstanceID", "0",
                "CurrentURI", "http://127.0.0.1/p.jpg", "CurrentURIMetaData", didl("A photo", "object.item.imageItem.photo", "http://127.0.0.1/p.jpg"));
        assertTrue(await(() -> logged("not support mediaType=3"), 5000));
        assertTrue(ui.snapshot().isEmpty());
    }

    // Pause, Play, Seek, position and duration, Stop (after its delay).
    @Test
    public void b02_transportActionsReachTheUi() throws Exception {
        pushDlnaVideo("A film");
        // The recorder answers with these values: 65000 ms is 65 s, or 0:01:05, and 7200000 ms is
        // 7200 s, or 2:00:00, in the H:MM:SS format the action returns.
        ui.position = 65000;
        ui.duration = 7200000;
        phone.call("AVTransport", "Pause", "InstanceID", "0");
        phone.call("AVTransport", "Play", "InstanceID", "0", "Speed", "1");
        Map<String, String> info = phone.call("AVTransport", "GetPositionInfo", "InstanceID", "0");
        assertEquals("0:01:05", info.get("RelTime"));
        assertEquals("2:00:00", info.get("TrackDuration"));
        phone.call("AVTransport", "Stop", "InstanceID", "0");
        // Advances the main looper by 1100 ms so that work posted there with a delay of up to that
        // long runs, which is where the back action comes from.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(await(() -> ui.snapshot().contains("action:BACK"), 5000));
        // GetPositionInfo records nothing, and Play reaches the UI as resume, so exactly these
        // four events are left after pushDlnaVideo cleared the recorder.
        assertEquals(List.of("pushVideo", "pause", "resume", "action:BACK"), ui.snapshot());
    }

    // While a seek is pending the position is -1 (0:00:00) until the host's onSeekFinish.
    @Test
    public void b06_positionWaitsForSeekFinish() throws Exception {
        pushDlnaVideo("A film");
        ui.position = 65000;
        // Target 0:00:05 reaches the UI as seek:5000, that is 5 s in milliseconds.
        phone.call("AVTransport", "Seek", "InstanceID", "0", "Unit", "REL_TIME", "Target", "0:00:05");
        assertTrue(ui.snapshot().contains("seek:5000"));
        // While the accepted seek is pending the module reports -1, which comes out as 0:00:00,
        // even though the UI holds 65000.
        assertEquals("0:00:00", phone.call("AVTransport", "GetPositionInfo", "InstanceID", "0").get("RelTime"));
        // After this send the position is read from the UI again, so the next call gives 0:01:05.
        send(108, helper);
        assertEquals("0:01:05", phone.call("AVTransport", "GetPositionInfo", "InstanceID", "0").get("RelTime"));

        // A seek the UI refuses is not counted.
        ui.acceptSeek = false;
        // onSeekChanged returns false here, so no seek is left pending and the position below
        // still reads 0:01:05 instead of 0:00:00.
        phone.call("AVTransport", "Seek", "InstanceID", "0", "Unit", "REL_TIME", "Target", "0:00:09");
        ui.acceptSeek = true;
        assertEquals("0:01:05", phone.call("AVTransport", "GetPositionInfo", "InstanceID", "0").get("RelTime"));
    }

    // The host's player state reaches subscribed phones and the AVTransport state.
    @Test
    public void b04_playerStateReachesThePhones() throws Exception {
        pushDlnaVideo("A film");
        // Both subscriptions are open and have their first event before the sends below, so no
        // change can fall between subscribing and the await calls.
        try (RendererTestClient.Subscription messages = subscribe("PrivateServer", "MobileNotify");
             RendererTestClient.Subscription transport = subscribe("AVTransport", "LastChange")) {
            Object callback = get(117);
            // Both callback sends pass the position in milliseconds first; 7200000 matches the
            // two-hour duration used in b02.
            send(123, callback, 0, 7200000);
            send(118, callback, 30000, null, null, null);
            // The await returns the first MobileNotify value containing the fragment, or null
            // after 10 s; the event list is put in the failure message to show what did come.
            String mobile = messages.await("MobileNotify", "\"play_state\":1", 10000);
            assertNotNull(messages.events().toString(), mobile);
            assertTrue(mobile.contains("A film"));
            // The second notify variable arrives on the same PrivateServer subscription, so one
            // subscription is enough for both.
            assertNotNull(messages.events().toString(), messages.await("LandeRelNotify", "\"play_state\":1", 10000));
            assertNotNull(transport.await("LastChange", "PLAYING", 10000));
        }
    }

    // Rate and Dolby: the host's 124 and 122 reach subscribed phones.
    @Test
    public void b05_rateAndDolbyReachThePhones() throws Exception {
        pushDlnaVideo("A film");
        try (RendererTestClient.Subscription messages = subscribe("PrivateServer", "MobileNotify")) {
            Object callback = get(117);
            send(118, callback, 30000, null, null, null);
            // A float of 1.5 turns up unchanged as the rate value in the JSON of MobileNotify.
            send(124, callback, 31000, 1.5f);
            assertNotNull(messages.events().toString(), messages.await("MobileNotify", "\"player_rate\":1.5", 10000));
            // Boolean.TRUE turns up as 1 in the state field of LandeRelNotify.
            send(122, callback, 32000, Boolean.TRUE);
            assertNotNull(messages.events().toString(), messages.await("LandeRelNotify", "\"dolby_state\":1", 10000));
        }
    }

    // A QPlay queue is kept, read and played (audio: onStart answers not supported).
    @Test
    public void b03_qplayQueueIsKeptAndPlayed() throws Exception {
        // The queue id comes from the part of the URI after the scheme, which is why the actions
        // below pass "queue-1".
        phone.call("AVTransport", "SetAVTransportURI", "InstanceID", "0",
                "CurrentURI", "qplay://queue-1", "CurrentURIMetaData", "");
        String tracks = "{\"TracksMetaData\":[" + track("s1", "One") + "," + track("s2", "Two") + "]}";
        // StartingIndex -1 with two tracks stores both, and the answer counts them as 2.
        assertEquals("2", phone.call("QPlay", "SetTracksInfo", "QueueID", "queue-1", "StartingIndex", "-1",
                "NextIndex", "1", "TracksMetaData", tracks).get("NumberOfSuccess"));
        // Inserting at index 3 appends after the two stored tracks, which brings the count to 3.
        phone.call("QPlay", "InsertTracks", "QueueID", "queue-1", "StartingIndex", "3",
                "TracksMetaData", "{\"TracksMetaData\":[" + track("s3", "Three") + "]}");
        assertEquals("3", phone.call("QPlay", "GetTracksCount").get("NrTracks"));
        // Index 2 in this action gives the second track, "Two", so the SOAP side counts from 1.
        assertTrue(phone.call("QPlay", "GetTracksInfo", "StartingIndex", "2", "NumberOfTracks", "1")
                .get("TracksMetaData").contains("\"Two\""));
        // A queue id other than the current one answers error code 718, and nothing is removed:
        // index 2 below is still "Three".
        assertEquals("718", phone.call("QPlay", "RemoveTracks", "QueueID", "other", "StartingIndex", "1",
                "NumberOfTracks", "1").get("errorCode"));
        // getQPlayTrack counts from 0, so index 2 is the third track; the same number means "Two"
        // in the SOAP action above.
        assertEquals("Three", QimoHandler.getInstance().getQPlayTrack(2).title);

        // A TRACK_NR seek plays track 2 of the queue; because it is audio, the module logs it as
        // not supported.
        phone.call("AVTransport", "Seek", "InstanceID", "0", "Unit", "TRACK_NR", "Target", "2");
        assertTrue(await(() -> logged("not support mediaType=2"), 5000));
    }

    // A Qimo push and remote controls with their replies; the pingback arrives.
    @Test
    public void c01_qimoPushAndControlsAreAnswered() throws Exception {
        // The value is spliced into the message's value object, so tvid, aid, title, session and
        // key reach the module as one JSON object.
        assertEquals("{\"result\":true}", qimo("push", "\"tvid\":\"t1\",\"aid\":\"a1\",\"title\":\"Film\",\"session\":\"s1\",\"key\":\"k-push\""));
        PushVideo video = ui.videos.get(0);
        assertEquals("t1", video.tvid);
        assertEquals("a1", video.aid);
        assertEquals("{\"result\":true}", qimo("left", "\"key\":\"k-left\""));
        assertEquals("{\"result\":true}", qimo("volumeup", "\"key\":\"k-up\""));
        assertEquals("{\"result\":true}", qimo("pause", "\"key\":\"k-pause\""));
        String list = "\"index\":0,\"list\":[{\"tvid\":\"t1\",\"aid\":\"a1\"},{\"tvid\":\"t2\",\"aid\":\"a1\"}]";
        // The pushlist with two entries reaches the UI as playList:2; the repeat below is refused
        // because the list is already held.
        assertEquals("{\"result\":true}", qimo("pushlist", list));
        // A list already held refuses another until the next push.
        assertEquals("{\"result\":false}", qimo("pushlist", list));
        // left and volumeup reach the UI as key codes 2 and 55; sync, unknown and the refused
        // pushlist add no event.
        assertEquals(List.of("pushVideo", "key:2", "key:55", "pause", "playList:2"), ui.snapshot());

        ui.position = 1000;
        // The sync reply is a JSON object with a value member, read here while the UI reports
        // position 1000.
        JsonObject sync = JsonParser.parseString(qimo("sync", "")).getAsJsonObject();
        assertTrue(sync.has("value"));
        assertEquals("{\"result\":false}", qimo("unknown", ""));

        // The pause message's key turns up as the pshtp field of a pingback body, which may arrive
        // up to 10 s later.
        assertTrue("pause pingback delivered", containsPingback("k-pause"));
    }

    // The ids: the episode the host now plays (tvId, albumId, name) reaches the phones.
    @Test
    public void c03_playingIdsReachThePhones() throws Exception {
        qimo("push", "\"tvid\":\"t1\",\"aid\":\"a1\",\"title\":\"Episode 1\",\"session\":\"s1\",\"key\":\"k1\"");
        try (RendererTestClient.Subscription messages = subscribe("PrivateServer", "MobileNotify")) {
            // A send with ids instead of nulls; the new tvid t2 replaces t1 from the push above in
            // video_id, with the album id and name beside it.
            send(118, get(117), 1000, "t2", "a1", "Episode 2");
            String mobile = messages.await("MobileNotify", "\"video_id\":\"t2\"", 10000);
            assertNotNull(messages.events().toString(), mobile);
            assertTrue(mobile.contains("\"album_id\":\"a1\""));
            assertTrue(mobile.contains("Episode 2"));
        }
    }

    // A quick message is handled without a reply.
    @Test
    public void c02_quickMessageReachesTheUi() throws Exception {
        // QuicklySendMessage wraps the same control message as SendMessage, but its answer has no
        // errorCode, and the UI event arrives asynchronously.
        Map<String, String> answer = phone.call("PrivateServer", "QuicklySendMessage", "InstanceID", "0",
                "Message", message("resume", "\"key\":\"k-q\""));
        assertNull(answer.get("errorCode"));
        assertTrue(await(() -> ui.snapshot().contains("resume"), 5000));
    }

    // The video source of a pushed URI, from the map fetched and cached at start.
    @Test
    public void c04_pushedVideoCarriesItsSource() throws Exception {
        // The video-source map is fetched from the local server after start, so the step waits up
        // to 10 s before looking up the URI.
        assertTrue(await(() -> !PSServiceManager.getVideoSource(VIDEO_URI).isEmpty(), 10000));
        // The pushed video's videoSource is looked up by its URI in that map.
        assertEquals("example_video", pushDlnaVideo("A film").videoSource);
        Context started = get(115);
        // getDir adds an app_ prefix to the folder name; the file shows that the fetched map was
        // also written to disk.
        assertTrue(new File(started.getDir("psp_sdk_configs", Context.MODE_PRIVATE), "video_source").exists());
    }

    // The BLE module on the renderer carries Qimo messages and replies.
    @Test
    public void c05_bleModuleCarriesQimoMessages() throws Exception {
        // Without these permissions the Bluetooth calls would fail on recent Android levels under
        // Robolectric.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        PSConfigInfo config = new PSConfigInfo();
        config.featureBitmap = "3";
        config.deviceName = "Living Room";
        // Empties the static queue that the NotifyingGattServer shadow fills, so that packets from
        // earlier steps are not read below.
        notified().clear();
        assertTrue(QimoHandler.getInstance().startBLEModule(app, config));

        BluetoothGattServer server = LibBle.getInstance().getDeviceAdvertise().getGattServer();
        BluetoothDevice device = adapter.getRemoteDevice("11:22:33:44:55:66");
        // A connection from this device makes the module notify one packet, MAC# followed by the
        // device address.
        shadowOf(server).notifyConnection(device);
        assertEquals("MAC#11:22:33:44:55:66", new String(nextNotifiedPacket()));
        BluetoothGattCharacteristic rx = server.getService(BLE_SERVICE).getCharacteristic(BLE_RX);
        // splitData cuts the message into write-sized slices; each slice is delivered as a
        // separate write request, and the module must reassemble them before the message is
        // handled.
        for (byte[] slice : new BlePacket().splitData(message("pause", "\"key\":\"k-ble\"").getBytes())) {
            shadowOf(server).notifyOnCharacteristicWriteRequest(device, 0, rx, false, false, 0, slice);
        }
        // The reply travels back as notified slices, and nextNotifiedPacket joins them into the
        // same result JSON that SendMessage returns.
        assertEquals("{\"result\":true}", new String(nextNotifiedPacket()));
        assertEquals(List.of("pause"), ui.snapshot());
        assertTrue(QimoHandler.getInstance().stopBLEModule());
    }

    // The renderer's clients and address.
    @Test
    public void c06_rendererQueriesAnswer() {
        // The phone's requests all came from the loopback address, so that address is in the
        // client list.
        assertTrue(QimoHandler.getInstance().getClientList().contains("127.0.0.1"));
        assertEquals("127.0.0.1", QimoHandler.getInstance().getLanderelIP());
    }

    // changeName renames the running renderer.
    @Test
    public void d01_changeNameRenamesTheRenderer() throws Exception {
        // The rename is done through posted work, so the main looper is idled before searching
        // again.
        send(109, helper, "Bedroom");
        shadowOf(Looper.getMainLooper()).idle();
        // A fresh search rather than the stored phone location, so the description comes from
        // whatever the renamed renderer now answers with.
        String location = RendererTestClient.discover(RENDERER, 5000);
        assertTrue(RendererTestClient.get(location).contains("<friendlyName>Bedroom</friendlyName>"));
    }

    // A connectivity change restarts the running renderer; the sticky one at registration does not.
    @Test
    public void d02_networkChangeRestartsTheRenderer() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // An active, connected Ethernet network so that the broadcasts below report a network that
        // is up.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        // Sent before init registers the receiver, so it is delivered to that receiver as a sticky
        // broadcast once it registers.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Each test has a new application: init again registers the receiver with this one.
        send(104, helper, app, CONFIG);
        shadowOf(Looper.getMainLooper()).idle();
        // The sticky broadcast that came with registration caused no OFFLINE, so it did not
        // restart the renderer.
        assertFalse(ui.snapshot().contains("notify:OFFLINE"));

        // The listener is opened before the broadcast so that the alive announcement after the
        // restart cannot be sent before anyone listens.
        try (MulticastSocket ssdp = RendererTestClient.ssdpListener()) {
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            assertTrue(await(() -> ui.snapshot().contains("notify:ONLINE"), 10000));
            // setUp cleared the recorder, so these two notices, in this order, are all the restart
            // produced.
            assertEquals(List.of("notify:OFFLINE", "notify:ONLINE"), ui.snapshot());
            assertNotNull(RendererTestClient.awaitSsdp(ssdp, 5000, "ssdp:alive", RENDERER));
        }
        assertNotNull(RendererTestClient.discover(RENDERER, 5000));
    }

    // Stop takes the renderer down; the UI gets OFFLINE.
    @Test
    public void z01_stopTakesTheRendererDown() throws Exception {
        // Opened before the stop send so that the byebye announcement is caught.
        try (MulticastSocket ssdp = RendererTestClient.ssdpListener()) {
            send(112, helper);
            assertTrue(await(() -> ui.snapshot().contains("notify:OFFLINE"), 10000));
            assertNotNull(RendererTestClient.awaitSsdp(ssdp, 5000, "ssdp:byebye"));
        } finally {
            // Runs even when the asserts above fail, so the local server and the queued pingbacks
            // do not outlive this class.
            vendor.stop();
            // leave no pingback queued for the test classes that follow
            PingbackControl.getInstance().destroy();
        }
        assertEquals(Boolean.FALSE, get(105, helper));
        // After the byebye, a search within 2 s finds no renderer.
        assertNull(RendererTestClient.discover(RENDERER, 2000));
    }

    private PushVideo pushDlnaVideo(String title) throws Exception {
        // Clearing first makes ui.videos.get(0) the video of this push and not one left from
        // earlier in the step.
        ui.clear();
        phone.call("AVTransport", "SetAVTransportURI", "InstanceID", "0", "CurrentURI", VIDEO_URI,
                "CurrentURIMetaData", didl(title, "object.item.videoItem", VIDEO_URI));
        if (!await(() -> !ui.videos.isEmpty(), 5000)) {
            fail("no pushed video");
        }
        return ui.videos.get(0);
    }

    /** A subscription whose initial event has arrived, so no later change can be missed. */
    private static RendererTestClient.Subscription subscribe(String service, String variable) throws Exception {
        RendererTestClient.Subscription subscription = phone.subscribe(service);
        // An empty fragment matches any value, so this waits only for the first event that every
        // new subscription receives.
        assertNotNull(subscription.await(variable, "", 5000));
        return subscription;
    }

    private String qimo(String control, String value) throws IOException {
        // Returns the Result output of SendMessage, the module's JSON reply such as
        // {"result":true}.
        return phone.call("PrivateServer", "SendMessage", "InstanceID", "0",
                "Message", message(control, value)).get("Result");
    }

    private static String message(String control, String value) {
        // value is inserted between braces as it is, so callers pass JSON members without braces,
        // and "" gives an empty object.
        return "{\"type\":\"control\",\"control\":\"" + control + "\",\"value\":{" + value + "}}";
    }

    private static String didl(String title, String upnpClass, String uri) {
        // A single DIDL-Lite item whose upnp:class decides how the module treats the push: a video
        // item reaches the UI, a photo item is refused.
        return "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" "
                + "xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">"
                + "<item id=\"1\" parentID=\"0\" restricted=\"1\"><dc:title>" + title + "</dc:title>"
                + "<upnp:class>" + upnpClass + "</upnp:class>"
                + "<res protocolInfo=\"http-get:*:*:*\">" + uri + "</res></item></DIDL-Lite>";
    }

    private static String track(String id, String title) {
        // One track entry of the JSON that the queue actions carry, with a single track URI built
        // from the id.
        return "{\"songID\":\"" + id + "\",\"title\":\"" + title + "\",\"creator\":\"Singer\",\"album\":\"Album\","
                + "\"albumArtURI\":\"http://127.0.0.1/a.jpg\",\"trackURIs\":[\"http://127.0.0.1/" + id + ".mp3\"]}";
    }

    private static BlockingQueue<byte[]> notified() {
        // jOOR reads the shadow's static field named notified, the queue of every value the GATT
        // server notified.
        return Reflect.onClass(BleModuleTest.NotifyingGattServer.class).get("notified");
    }

    private static byte[] nextNotifiedPacket() throws InterruptedException {
        // A new BlePacket for each call, so reassembly starts empty for each reply read.
        BlePacket packet = new BlePacket();
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            // Idling the main looper lets the module's posted notifications run before the queue
            // is polled.
            shadowOf(Looper.getMainLooper()).idle();
            byte[] slice = notified().poll(20, TimeUnit.MILLISECONDS);
            // reassembleData returns true only once the last slice of a packet has been added;
            // until then the loop keeps polling until 5 s have passed.
            if (slice != null && packet.reassembleData(slice)) {
                return packet.getReassembleBuffer();
            }
        }
        throw new AssertionError("no notification");
    }

    private static boolean logged(String part) {
        // Only entries under the MultiScreen tag are searched, and setUp cleared the log, so only
        // this step's lines count.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MultiScreen")) {
            if (item.msg.contains(part)) {
                return true;
            }
        }
        return false;
    }

    private static boolean containsPingback(String key) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            for (String pingback : vendor.getPingbacks()) {
                // Matches the key as the value of the pshtp field anywhere in a pingback body,
                // checking again every 50 ms for up to 10 s.
                if (pingback.contains("\"pshtp\":\"" + key + "\"")) {
                    return true;
                }
            }
            Thread.sleep(50);
        }
        return false;
    }
}
