/*
 * Tests the pingback queue against a VendorServer that collects what it receives. The sender runs
 * on a HandlerThread held by PingbackControl, and idleSender runs its pending messages at once.
 * Pingbacks that fail to send stay queued in their order and go out once the server is up.
 * tearDown flushes the sender, stops the server and destroys the control, so no test leaves queued
 * work behind.
 */
package com.landerel.gala.pingback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.HandlerThread;

import com.example.vendor.VendorServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.joor.Reflect;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PingbackTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private VendorServer server;

    @After
    public void tearDown() {
        idleSender();
        if (server != null) {
            server.stop();
        }
        PingbackControl.getInstance().destroy();
    }

    @Test
    public void failedPingbacksStayQueuedInOrderAndReachTheServerLater() throws Exception {
        // stand-in down: both fail, the first one failing twice stays at the head
        LocalPingbackWrapper.pingbackPause("first");
        // The sender tries now, with no server listening, so this send fails.
        idleSender();
        LocalPingbackWrapper.pingbackSeek("second", "1000", "2000");
        idleSender();

        server = new VendorServer(tmp.newFile());
        server.start(80);
        LocalPingbackWrapper.pingbackStop("third");

        // Waits up to 10000 ms for all three, which must arrive in the order they were queued.
        List<String> got = server.awaitPingbacks(3, 10000);
        assertEquals(3, got.size());
        String[][] expected = {{"first", "pause"}, {"second", "drag"}, {"third", "stop"}};
        for (int i = 0; i < expected.length; i++) {
            JsonObject json = JsonParser.parseString(got.get(i)).getAsJsonObject();
            assertEquals(expected[i][0], json.get("pshtp").getAsString());
            assertEquals(expected[i][1], json.get("a").getAsString());
            assertEquals("remote", json.get("type").getAsString());
            // Every pingback carries the same type and p1 fields.
            assertEquals("9_72_002", json.get("p1").getAsString());
        }
        JsonObject seek = JsonParser.parseString(got.get(1)).getAsJsonObject();
        // The seek's from and to positions go out as drgfr and drgto.
        assertEquals("1000", seek.get("drgfr").getAsString());
        assertEquals("2000", seek.get("drgto").getAsString());
    }

    @Test
    public void destroyWhileTheSenderDrainsLeavesItNothingToSend() {
        PingbackControl control = PingbackControl.getInstance();
        // The collector is the control's private queue, reached by reflection.
        PingbackCollector collector = Reflect.on(control).get("mPingbackCollector");
        LocalPingbackWrapper.pingbackPause("queued");
        idleSender();
        control.destroy();
        // what the sender thread does next: put the failed one back, take the next one
        collector.addToHead("failed");
        // After destroy, a pingback put back at the head is not handed out again: dequeue gives
        // null.
        assertNull(collector.dequeue());
    }

    private static void idleSender() {
        // idle runs every message already queued on the sender's looper, on the calling thread.
        HandlerThread thread = Reflect.on(PingbackControl.getInstance()).get("mHandlerThread");
        shadowOf(thread.getLooper()).idle();
    }
}
