/*
 * Exercises the resource manager singleton, which maps a session key to a MediaInfo and tracks the
 * state of each entry and which key is active. Because the instance outlives each test, every test
 * removes the entries it added. The last test adds and removes entries from two threads at once
 * and then checks that no entry of the main thread went missing or changed type.
 */
package com.landerel.gala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.landerel.gala.util.MediaInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PSResourceManagerTest {

    /**
     * Three separate values: the map key in MediaInfo.session, the video session that onGetSession
     * returns, and the uuid that onGetPushKey returns.
     */
    private static MediaInfo video(String key, String session, String uuid) {
        MediaInfo info = new MediaInfo(MediaInfo.MEDIA_TYPE_VIDEO);
        info.session = key;
        info.videoInfo.session = session;
        info.videoInfo.uuid = uuid;
        return info;
    }

    @Test
    public void activeSessionGivesTheStoredVideoSessionUntilRemoved() {
        PSResourceManager manager = PSResourceManager.getInstance();
        manager.addResource(video("key-1", "video-session", "push-key"));
        manager.setActiveSession("key-1");
        assertEquals("video-session", manager.onGetSession());
        assertEquals("push-key", manager.onGetPushKey());
        // A freshly added entry does not count as playing until its state is set.
        assertFalse(manager.isVideoPlaying());

        manager.setMediaState("key-1", PSResourceManager.STATE_PLAYING);
        assertTrue(manager.isVideoPlaying());
        assertEquals(MediaInfo.MEDIA_TYPE_VIDEO, manager.getMediaType("key-1"));

        manager.removeResource("key-1");
        // Once the entry is gone, the session reads as "" and its media type as 0.
        assertEquals("", manager.onGetSession());
        assertFalse(manager.isVideoPlaying());
        assertEquals(0, manager.getMediaType("key-1"));
        assertTrue(manager.isActive(null));
    }

    @Test
    public void onlyAnotherAirplayEntryThatIsNotStoppedCounts() {
        PSResourceManager manager = PSResourceManager.getInstance();
        manager.addResource(video("airplay-1", "s1", "u1"));
        manager.addResource(video("dlna-1", "s2", "u2"));
        manager.setMediaState("dlna-1", PSResourceManager.STATE_PLAYING);
        manager.setActiveSession("dlna-1");
        // The AirPlay entry has no state set since it was added, and it does not count.
        assertFalse(manager.hasOtherAirplay());

        manager.setMediaState("airplay-1", PSResourceManager.STATE_PAUSED);
        assertTrue(manager.hasOtherAirplay());

        manager.setActiveSession("airplay-1");
        // The active entry itself never counts as "other".
        assertFalse(manager.hasOtherAirplay());
        manager.removeResource("airplay-1");
        manager.removeResource("dlna-1");
    }

    @Test
    public void entriesStayWholeWhileAnotherThreadAddsAndRemoves() throws Exception {
        PSResourceManager manager = PSResourceManager.getInstance();
        // The other thread runs 20000 add, set and remove rounds on airplay keys while this thread
        // adds 2000 dlna keys and calls hasOtherAirplay on every tenth one, 200 times in all.
        Thread other = new Thread(() -> {
            for (int i = 0; i < 20000; i++) {
                manager.addResource(video("airplay-" + i, "s", "u"));
                manager.setMediaState("airplay-" + i, PSResourceManager.STATE_PLAYING);
                manager.removeResource("airplay-" + i);
            }
        });
        other.start();
        for (int i = 0; i < 2000; i++) {
            manager.addResource(video("dlna-" + i, "s", "u"));
            if (i % 10 == 0) {
                manager.hasOtherAirplay();
            }
        }
        other.join();
        // Each dlna entry must still be present with its video type, then it is removed.
        for (int i = 0; i < 2000; i++) {
            assertEquals(MediaInfo.MEDIA_TYPE_VIDEO, manager.getMediaType("dlna-" + i));
            manager.removeResource("dlna-" + i);
        }
    }
}
