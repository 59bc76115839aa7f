/*
 * Feeds JSON messages to QimoMessageListener and checks both the host callback each message
 * triggers and the pingback it queues. The host is a dynamic proxy that records each call as
 * "name[args]" and returns POSITION for onGetPosition and the field answer for booleans and
 * results. Every control is sent with the key "k-" plus its name, which the pingback returns as
 * pshtp. The server keeps every pingback it receives, so counts are cumulative across one test.
 * tearDown flushes the sender before the queue is destroyed.
 */
package com.landerel.gala.qimo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.HandlerThread;

import com.example.vendor.VendorServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.landerel.gala.PSCallbackInfoManager;
import com.landerel.gala.PSMessageListener;
import com.landerel.gala.PSResourceManager;
import com.landerel.gala.pingback.PingbackControl;
import com.landerel.gala.qimo.impl.QimoMessageListener;
import com.landerel.gala.qimo.impl.QimoQuickMessageListener;
import com.landerel.gala.util.MediaInfo;

import org.joor.Reflect;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QimoMessageTest {

    /**
     * Returned by onGetPosition, so it appears as the seek's drgfr and inside the sync reply.
     */
    private static final int POSITION = 1234;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final List<String> calls = new ArrayList<>();
    private final List<Object[]> callArgs = new ArrayList<>();
    /**
     * Set to false to make the host refuse an action.
     */
    private boolean answer = true;
    private VendorServer server;
    private QimoMessageListener listener;

    @Before
    public void setUp() throws Exception {
        // records every call; answers the position, `answer` for booleans and results
        PSMessageListener recorder = (PSMessageListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{PSMessageListener.class},
                (proxy, method, args) -> {
                    // Object methods are answered here and not recorded, so equals and hashCode
                    // never show up in calls.
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? proxy == args[0]
                                : method.getName().equals("hashCode") ? 0 : "recorder";
                    }
                    // A seek is recorded as "onSeekTo[5000]", and a call with no arguments as
                    // "name[]".
                    calls.add(method.getName() + (args == null ? "[]" : Arrays.toString(args)));
                    callArgs.add(args);
                    Class<?> type = method.getReturnType();
                    if (method.getName().equals("onGetPosition")) return POSITION;
                    if (type == boolean.class) return answer;
                    if (type == QimoExecutionResult.class) {
                        QimoExecutionResult result = new QimoExecutionResult();
                        result.result = answer;
                        return result;
                    }
                    // Primitive return types need a non-null value, since null would fail when
                    // unboxed.
                    if (type == int.class) return 0;
                    if (type == float.class) return 0f;
                    return null;
                });
        listener = new QimoMessageListener(recorder);
        server = new VendorServer(tmp.newFile());
        server.start(80);
    }

    @After
    public void tearDown() {
        // let the sender finish its last send before the queue goes away
        HandlerThread sender = Reflect.on(PingbackControl.getInstance()).get("mHandlerThread");
        shadowOf(sender.getLooper()).idle();
        server.stop();
        PingbackControl.getInstance().destroy();
    }

    /**
     * value is placed inside the value object after the key, so it must start with a comma, or be
     * empty.
     */
    private String send(String control, String value) {
        StringBuffer out = new StringBuffer();
        listener.onReceiveSendMessage(5, "{\"type\":\"control\",\"control\":\"" + control
                + "\",\"value\":{\"key\":\"k-" + control + "\"" + value + "}}", out);
        return out.toString();
    }

    /**
     * count is the running total; the server's newest pingback is number count, so it is the one
     * returned.
     */
    private JsonObject nextPingback(int count) throws InterruptedException {
        List<String> got = server.awaitPingbacks(count, 10000);
        assertEquals(count, got.size());
        return JsonParser.parseString(got.get(count - 1)).getAsJsonObject();
    }

    private String last() {
        return calls.get(calls.size() - 1);
    }

    @Test
    public void controlsCallTheListenerAndQueueTheirPingbacks() throws Exception {
        // control, extra value fields, listener call, pingback a (null: none), pingback extra
        String[][] rows = {
                {"pause", "", "onPause[]", "pause", null},
                {"resume", "", "onResume[]", "resumeply", null},
                {"seek", ",\"position\":5000", "onSeekTo[5000]", "drag", "drgfr=1234 drgto=5000"},
                {"stop", "", "onStop[]", "stop", null},
                {"left", "", "onSeekLeft[]", "left", null},
                {"right", "", "onSeekRight[]", "right", null},
                {"click", "", "onClickPlayback[]", "click", null},
                {"volumeup", "", "onVolumeUp[]", "volumeup", null},
                {"volumedown", "", "onVolumeDown[]", "volumedown", null},
                {"setvolume", ",\"volume\":30", "onSetVolume[30]", "setvolume", null},
                {"res", ",\"res\":\"4\"", "onSetRes[4]", "switchra", "ra=4"},
                {"rate", ",\"rate\":1.5", "onSetRate[1.5]", "speed", "vratio=1.5"},
                {"next", "", "onPlayNext[]", "next", null},
                {"previous", "", "onPlayLast[]", "previous", null},
                {"playmode", ",\"mode\":2", "onSetPlayMode[2]", null, null},
        };
        int pingbacks = 0;
        for (String[] row : rows) {
            assertEquals(row[0], "{\"result\":true}", send(row[0], row[1]));
            assertEquals(row[2], last());
            // playmode queues no pingback, so the counter does not move.
            if (row[3] == null) {
                continue;
            }
            JsonObject pingback = nextPingback(++pingbacks);
            assertEquals(row[3], pingback.get("a").getAsString());
            assertEquals("k-" + row[0], pingback.get("pshtp").getAsString());
            if (row[4] != null) {
                // "drgfr=1234 drgto=5000" is split into two key=value checks.
                for (String pair : row[4].split(" ")) {
                    String[] kv = pair.split("=");
                    assertEquals(pair, kv[1], pingback.get(kv[0]).getAsString());
                }
            }
        }
        // Asks for one more than the 14 expected, waiting 300 ms; getting exactly 14 shows that
        // playmode sent nothing.
        assertEquals(pingbacks, server.awaitPingbacks(pingbacks + 1, 300).size());
    }

    @Test
    public void pushesPickTheirKindStartAndReportTheResult() throws Exception {
        // A tvid gives a "gala" session and a url a "net" one; a picture is a picture push with a
        // "gala" session even though it also has a url.
        String[][] pushes = {
                {",\"tvid\":\"t1\",\"session\":\"s1\"", "gala"},
                {",\"url\":\"http://v.example/a.mp4\",\"session\":\"s2\"", "net"},
                {",\"picture\":{\"url\":\"http://p.example/1.jpg\"},\"url\":\"x\",\"session\":\"s3\"",
                        "gala"},
        };
        int[] types = {MediaInfo.MEDIA_TYPE_VIDEO, MediaInfo.MEDIA_TYPE_VIDEO,
                MediaInfo.MEDIA_TYPE_PICTURE};
        for (int i = 0; i < pushes.length; i++) {
            assertEquals("{\"result\":true}", send("push", pushes[i][0]));
            assertTrue(last().startsWith("onStart"));
            MediaInfo media = (MediaInfo) callArgs.get(callArgs.size() - 1)[0];
            assertEquals(types[i], media.mediaType);
            assertTrue(media.session.startsWith(pushes[i][1]));
            assertEquals(types[i], PSResourceManager.getInstance().getMediaType(media.session));
            JsonObject pingback = nextPingback(i + 1);
            assertEquals("push_rslt", pingback.get("type").getAsString());
            assertEquals("1", pingback.get("issuc").getAsString());
            // The pingback's r field echoes the push's session, "s1" to "s3".
            assertEquals("s" + (i + 1), pingback.get("r").getAsString());
            assertEquals("k-push", pingback.get("pshtp").getAsString());
        }
        MediaInfo picture = (MediaInfo) callArgs.get(callArgs.size() - 1)[0];
        assertEquals("http://p.example/1.jpg", picture.pictureInfo.picture.url);

        // With onStart refusing, the reply is false and the fourth pingback reports issuc 0 and ec
        // 1.
        answer = false;
        assertEquals("{\"result\":false}", send("push", ",\"tvid\":\"t1\""));
        JsonObject failure = nextPingback(4);
        assertEquals("0", failure.get("issuc").getAsString());
        assertEquals("1", failure.get("ec").getAsString());

        answer = true;
        assertEquals("{\"result\":true}", send("pushlist",
                ",\"index\":1,\"list\":[{\"url\":\"http://v.example/1.mp4\"},{\"url\":\"u2\"}]"));
        // Two url entries give a two-item list with "net" sessions; the single tvid entry below
        // gives "gala".
        assertEquals("net", listSessionPrefix(2));
        assertEquals("{\"result\":true}", send("pushlist", ",\"list\":[{\"tvid\":\"t9\"}]"));
        assertEquals("gala", listSessionPrefix(1));
    }

    @SuppressWarnings("unchecked")
    private String listSessionPrefix(int size) {
        Object[] args = callArgs.get(callArgs.size() - 1);
        assertTrue(last().startsWith("onSetPlayList"));
        List<MediaInfo> list = (List<MediaInfo>) args[0];
        assertEquals(size, list.size());
        // Every digit is removed, so the assertion expects the session to be its prefix followed
        // by digits only.
        return list.get(0).session.replaceAll("[0-9]", "");
    }

    @Test
    public void syncAnswersThePhoneInfoAndBadMessagesAnswerFalse() throws Exception {
        // The sync reply is the phone info built from the position the host reports.
        assertEquals(PSCallbackInfoManager.getInstance().getPhoneInfo(POSITION), send("sync", ""));
        assertEquals("onGetPosition[]", last());
        calls.clear();

        StringBuffer out = new StringBuffer();
        listener.onReceiveSendMessage(4, "not json {", out);
        assertEquals("{\"result\":false}", out.toString());
        // Invalid JSON and an unknown control both answer false and call nothing on the host.
        assertEquals("{\"result\":false}", send("eject", ""));
        assertTrue(calls.isEmpty());

        answer = false;
        // With the host refusing, next and res answer false too.
        assertEquals("{\"result\":false}", send("next", ""));
        assertEquals("{\"result\":false}", send("res", ",\"res\":\"8\""));

        // the one-way listener handles the same messages
        new QimoQuickMessageListener((PSMessageListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{PSMessageListener.class},
                (proxy, method, args) -> {
                    // Returns null for every call, which works because pause calls a void method.
                    calls.add("quick " + method.getName());
                    return null;
                })).onReceiveQuicklySendMessage(1,
                "{\"type\":\"control\",\"control\":\"pause\",\"value\":{\"key\":\"q\"}}");
        assertEquals("quick onPause", last());
        // next, res and the quick pause still queue their pingbacks
        assertEquals(3, server.awaitPingbacks(3, 10000).size());
    }
}
