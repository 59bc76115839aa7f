package com.landerel.qplay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.google.gson.Gson;
import com.landerel.dlna.DLNAListenerHandler;
import com.landerel.gala.PSConfigInfo;
import com.landerel.gala.QimoModule;
import com.landerel.gala.RecordingPSMessageListener;
import com.landerel.gala.util.MediaInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class QPlayTest {

    private final RecordingPSMessageListener listener = new RecordingPSMessageListener();
    private final DLNAListenerHandler handler = DLNAListenerHandler.getInstance();
    private final QPlayListenerImpl qplay = QPlayListenerImpl.getInstance();

    @Before
    public void setUp() {
        PSConfigInfo config = new PSConfigInfo();
        config.targetService = PSConfigInfo.QIMO_SERVICE | PSConfigInfo.DLNA_SERVICE;
        new QimoModule().init(listener, config);
        handler.SetAVTransportURI(0, "qplay://queue-1", null);
    }

    /**
     * Builds a TracksMetaData list with one entry per id, deriving the title, cover and track URI
     * from the id, so id "2" gives "Song 2", .../2.jpg and .../2.mp3.
     */
    private static String tracks(String... ids) {
        StringBuilder json = new StringBuilder("{\"TracksMetaData\":[");
        for (int i = 0; i < ids.length; i++) {
            String id = ids[i];
            json.append(i == 0 ? "" : ",").append("{\"songID\":\"").append(id)
                    .append("\",\"title\":\"Song ").append(id)
                    .append("\",\"creator\":\"Ann\",\"album\":\"Best\",\"albumArtURI\":\"http://127.0.0.1/")
                    .append(id).append(".jpg\",\"trackURIs\":[\"http://127.0.0.1/").append(id)
                    .append(".mp3\"]}");
        }
        return json.append("]}").toString();
    }

    /**
     * Returns the songIDs of a TracksMetaData reply joined by spaces, so the queue order can be
     * compared as one string such as "3 2".
     */
    private String songIds(String tracksJson) {
        StringBuilder ids = new StringBuilder();
        for (QPlayTrack track : new Gson().fromJson(tracksJson, TracksMetaDataList.class).TracksMetaData) {
            ids.append(track.songID).append(' ');
        }
        return ids.toString().trim();
    }

    @Test
    public void queueEditsAndATrackSeekStartTheRightTrack() {
        // queue-2 is not the queue named in the transport URI, and the call is answered with 718.
        assertEquals("718", qplay.onSetTracksInfoReceived("queue-2", "-1", "1", tracks("1")));
        // StartingIndex -1 replaces the queue
        assertEquals("2", qplay.onSetTracksInfoReceived("queue-1", "-1", "1", tracks("1", "2")));
        // answers the count before the insert
        assertEquals("2", qplay.onInsertTracksReceived("queue-1", "2", tracks("3")));
        // The indices are 1-based. The insert at 2 turned [1,2] into [1,3,2], and removing one
        // track from index 1 leaves [3,2].
        assertEquals("1", qplay.onRemoveTracksReceived("queue-1", "1", "1"));
        // Asking for five tracks from index 1 returns only the two that are left.
        assertEquals("3 2", songIds(qplay.onGetTracksInfoReceived("1", "5")));
        assertEquals("2", qplay.onGetTracksCountReceived());
        // Editing the queue does not start playback by itself.
        assertEquals(0, listener.count("onStart"));

        // Seek unit 3 with TRACK_NR=2 starts the second entry of [3,2], which is song 2. Its
        // metadata reaches onStart as an audio MediaInfo.
        handler.Seek(0, 3, "TRACK_NR=2");
        MediaInfo started = (MediaInfo) listener.last("onStart").arg(0);
        assertEquals(MediaInfo.MEDIA_TYPE_AUDIO, started.mediaType);
        assertEquals("2", started.audioInfo.songId);
        assertEquals("Song 2", started.audioInfo.name);
        assertEquals("Ann", started.audioInfo.artist);
        assertEquals("Best", started.audioInfo.album);
        assertEquals("http://127.0.0.1/2.jpg", started.audioInfo.albumUri);
        assertEquals("http://127.0.0.1/2.mp3", started.audioInfo.uri);
        assertEquals("tencent", started.audioInfo.source);
        assertEquals(1, listener.count("onStart"));
    }

    @Test
    public void playModeLyricAndTransportReachTheListener() {
        qplay.onSetTracksInfoReceived("queue-1", "-1", "1", tracks("7"));
        handler.Seek(0, 3, "TRACK_NR=1");
        assertEquals("7", ((MediaInfo) listener.last("onStart").arg(0)).audioInfo.songId);

        // The three UPnP play modes map as follows: REPEAT_ALL to list loop, REPEAT_TRACK to
        // single loop, and SHUFFLE falls back to normal.
        handler.SetPlayMode(0, "REPEAT_ALL");
        assertEquals(MediaInfo.PLAY_MODE_LIST_LOOP, listener.last("onSetPlayMode").arg(0));
        handler.SetPlayMode(0, "REPEAT_TRACK");
        assertEquals(MediaInfo.PLAY_MODE_SINGLE_LOOP, listener.last("onSetPlayMode").arg(0));
        handler.SetPlayMode(0, "SHUFFLE");
        assertEquals(MediaInfo.PLAY_MODE_NORMAL, listener.last("onSetPlayMode").arg(0));

        // The lyric arrives Base64-encoded, and the listener gets the songID, a '#', and the
        // decoded text.
        qplay.onSetLyricReceived("7", "LRC",
                Base64.encodeToString("[00:01.00]la".getBytes(), Base64.DEFAULT));
        assertEquals("7#[00:01.00]la", listener.last("onUpdateLyric").arg(0));

        handler.Pause(0);
        // A REL_TIME target of 0:00:05 reaches onSeekTo as 5000 milliseconds. Pause and Play each
        // reach the listener once.
        handler.Seek(0, 1, "REL_TIME=0:00:05");
        handler.Play(0, "1");
        assertEquals(5000, listener.last("onSeekTo").arg(0));
        assertEquals(1, listener.count("onPause"));
        assertEquals(1, listener.count("onResume"));

        handler.Stop(0);
        // onStop is counted only after the main looper has run for 1000 ms, so the stop is
        // delivered later on that looper rather than inside Stop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1, listener.count("onStop"));

        // a track that ends in repeat-all mode after the queue was emptied
        handler.SetPlayMode(0, "REPEAT_ALL");
        // Emptying the queue answers with an empty string. A track ending in repeat-all mode must
        // then not fail on the empty queue, and the count stays at 0.
        assertEquals("", qplay.onRemoveAllTracksReceived("queue-1", "1"));
        handler.onContinued();
        assertEquals("0", qplay.onGetTracksCountReceived());
    }
}
