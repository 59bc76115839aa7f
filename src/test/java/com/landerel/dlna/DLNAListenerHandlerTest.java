/*
 * Drives the DLNA handler the way a UPnP control point would, through SetAVTransportURI, Play,
 * Stop, Seek and the volume calls, and checks what reaches a RecordingPSMessageListener. Before
 * each test, setUp runs QimoModule.init again with this test's listener, so every assertion counts
 * only the calls of the current test. Delayed work such as the exit after Stop runs on the paused
 * main looper and only advances when idle moves its clock. One test swaps the video source list by
 * reflection and puts back null in a finally block.
 */
package com.landerel.dlna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.landerel.gala.PSConfigInfo;
import com.landerel.gala.PSResourceManager;
import com.landerel.gala.PSServiceManager;
import com.landerel.gala.QimoModule;
import com.landerel.gala.RecordingPSMessageListener;
import com.landerel.gala.pingback.VideoSourceInfo;
import com.landerel.gala.util.MediaInfo;
import com.norlelor.android.dlna.sdk.mediarenderer.DlnaMediaModel;

import org.joor.Reflect;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DLNAListenerHandlerTest {

    /**
     * The query keeps an XML-escaped ampersand, as in DIDL metadata; the first test expects
     * onStart to receive it as a plain "&".
     */
    private static final String VIDEO_URI = "http://127.0.0.1/movie.mp4?a=1&amp;b=2";

    private final RecordingPSMessageListener listener = new RecordingPSMessageListener();
    /**
     * The handler is the process-wide instance, not a new one per test; setUp re-initialises it
     * before each test.
     */
    private final DLNAListenerHandler handler = DLNAListenerHandler.getInstance();

    @Before
    public void setUp() {
        PSConfigInfo config = new PSConfigInfo();
        // Both service bits are set with a bitwise OR, so the module wires the Qimo and DLNA sides
        // together.
        config.targetService = PSConfigInfo.QIMO_SERVICE | PSConfigInfo.DLNA_SERVICE;
        // wires the controllers and a fresh StandardDLNAListenerImpl into the handler
        new QimoModule().init(listener, config);
    }

    private static DlnaMediaModel model(String objectClass, String url, String title) {
        DlnaMediaModel model = new DlnaMediaModel();
        model.setObjectClass(objectClass);
        model.setUrl(url);
        model.setTitle(title);
        return model;
    }

    private MediaInfo started() {
        // Returns the argument of the newest onStart; if nothing has started yet, last gives null
        // and this throws NullPointerException.
        return (MediaInfo) listener.last("onStart").arg(0);
    }

    private static void idle(long ms) {
        // idleFor moves the looper clock forward by ms and runs every posted task that falls due
        // in that span, so a 1000 ms delay can be tested without sleeping.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void videoAudioAndPicturePushesReachOnStart() {
        handler.SetAVTransportURI(0, VIDEO_URI,
                model("object.item.videoItem.movie", VIDEO_URI, "Movie"));
        MediaInfo video = started();
        assertEquals(MediaInfo.MEDIA_TYPE_VIDEO, video.mediaType);
        assertEquals("http://127.0.0.1/movie.mp4?a=1&b=2", video.videoInfo.uri);
        assertEquals("Movie", video.videoInfo.name);
        // The session key is stored in the resource manager, which reports the same media type for
        // it.
        assertTrue(video.session.startsWith("dlna"));
        assertEquals(MediaInfo.MEDIA_TYPE_VIDEO,
                PSResourceManager.getInstance().getMediaType(video.session));

        String audioUri = "http://127.0.0.1/song.mp3";
        // A decimal character reference in the title is decoded: "Caf&#233;" becomes "Café".
        DlnaMediaModel audioModel = model("object.item.audioItem.musicTrack", audioUri, "Caf&#233;");
        audioModel.setArtist("Ann");
        audioModel.setAlbum("Best");
        audioModel.setAlbumUri("http://127.0.0.1/art.png");
        handler.SetAVTransportURI(0, audioUri, audioModel);
        MediaInfo audio = started();
        assertEquals(MediaInfo.MEDIA_TYPE_AUDIO, audio.mediaType);
        assertEquals(audioUri, audio.audioInfo.uri);
        assertEquals("Caf\u00e9", audio.audioInfo.name);
        // hexadecimal references are decoded too, and "&#" with no number stays as it is
        handler.SetAVTransportURI(0, audioUri,
                model("object.item.audioItem.musicTrack", audioUri, "&#x43;af&#233; &#and"));
        assertEquals("Caf\u00e9 &#and", started().audioInfo.name);
        // These checks read the first audio push, not the newer one started just above.
        assertEquals("Ann", audio.audioInfo.artist);
        assertEquals("Best", audio.audioInfo.album);
        assertEquals("http://127.0.0.1/art.png", audio.audioInfo.albumUri);
        // The song id is the decimal String.hashCode of the URI.
        assertEquals(String.valueOf(audioUri.hashCode()), audio.audioInfo.songId);

        // the URI's suffix wins over metadata of another class: a bare model of the URI is used
        String pictureUri = "http://127.0.0.1/photo.JPG?size=2";
        // The upper-case ".JPG" before the query string is still taken as a picture, and the
        // model's own url is ignored in favour of pictureUri.
        handler.SetAVTransportURI(0, pictureUri,
                model("object.item.videoItem", "http://127.0.0.1/other.mp4", "x"));
        MediaInfo picture = started();
        assertEquals(MediaInfo.MEDIA_TYPE_PICTURE, picture.mediaType);
        assertEquals(pictureUri, picture.pictureInfo.picture.url);
        // Four starts: the video, two audio pushes and the picture.
        assertEquals(4, listener.count("onStart"));
    }

    @Test
    public void stopExitsAfterTheDelayAndAPlayInTimeCancelsIt() {
        // two videos in a row: the media type stays the same, so Play resumes rather than exits
        handler.SetAVTransportURI(0, "http://127.0.0.1/first.mp4",
                model("object.item.videoItem", "http://127.0.0.1/first.mp4", "First"));
        handler.SetAVTransportURI(0, VIDEO_URI, model("object.item.videoItem", VIDEO_URI, "Movie"));
        handler.Stop(0);
        // 900 ms is short of the 1000 ms exit delay, so the Play below still cancels the pending
        // stop.
        idle(900);
        handler.Play(0, "1");
        idle(2000);
        assertEquals(0, listener.count("onStop"));
        assertEquals(1, listener.count("onResume"));

        handler.Stop(0);
        // The worked boundary: after 999 ms nothing has exited, and the 1 ms below reaches 1000 ms
        // and fires onStop.
        idle(999);
        assertEquals(0, listener.count("onStop"));
        idle(1);
        assertEquals(1, listener.count("onStop"));

        // the player has exited: Play launches the video again instead of resuming it
        handler.Play(0, "1");
        // Three starts: the two pushed videos plus this relaunch after the exit.
        assertEquals(3, listener.count("onStart"));
        assertEquals(1, listener.count("onResume"));
    }

    @Test
    public void switchingToQPlayEndsTheWindowInWhichStopIsIgnored() {
        VideoSourceInfo youku = new VideoSourceInfo();
        youku.enName = "youku";
        youku.keywords = "youku.example";
        // mSourceHolder is a static field reached by reflection, so the youku entry is seen by
        // every caller until it is cleared.
        Reflect holder = Reflect.onClass(PSServiceManager.class).field("mSourceHolder");
        holder.call("setContent", new PSServiceManager.VideoSourceHolder.VideoSourceContent(
                true, Long.MAX_VALUE, Collections.singletonList(youku)));
        try {
            String youkuUri = "http://youku.example/v.mp4";
            // a QPlay queue set within a second of a youku video, then a video of another source
            handler.SetAVTransportURI(0, youkuUri, model("object.item.videoItem", youkuUri, "Y"));
            // A qplay URI with no metadata model sets up the queue.
            handler.SetAVTransportURI(0, "qplay://queue-1", null);
            handler.SetAVTransportURI(0, VIDEO_URI, model("object.item.videoItem", VIDEO_URI, "Movie"));
            handler.Stop(0);
            idle(1000);
            // Stop after the switch exits after the usual delay instead of being ignored.
            assertEquals(1, listener.count("onStop"));
        } finally {
            // Clearing the content keeps the youku entry out of later tests even when an assertion
            // fails.
            holder.call("setContent", (Object) null);
        }
    }

    @Test
    public void transportAndRenderingControlsReachTheListener() {
        handler.SetAVTransportURI(0, VIDEO_URI, model("object.item.videoItem", VIDEO_URI, "Movie"));
        handler.Pause(0);
        handler.Seek(0, 1, "REL_TIME=0:01:02.500");
        handler.SetVolume(0, "Master", 30);
        // The values are set before the getters run, so GetVolume and GetMute return what the
        // listener answers.
        listener.returns.put("onGetVolume", 42);
        listener.returns.put("onGetMuteState", true);
        assertEquals(42, handler.GetVolume(0, "Master"));
        assertTrue(handler.GetMute(0, "Master"));
        // "0:01:02.500" is 60000 + 2000 + 500 = 62500 ms.
        assertEquals(62500, listener.last("onSeekTo").arg(0));
        assertEquals(30, listener.last("onSetVolume").arg(0));
        assertTrue(listener.names().contains("onPause"));
    }

    @Test
    public void seekTimesAndPositionsFollowTheAVTransportFormat() {
        // 1 h 2 min 3 s gives 3600000 + 120000 + 3000 = 3723000 ms.
        assertEquals(3723000, DlnaUtils.parseSeekTime("1:02:03"));
        // The "ABS_TIME=" prefix is stripped and "02.5" counts as 2500 ms, giving 62500.
        assertEquals(62500, DlnaUtils.parseSeekTime("ABS_TIME=00:01:02.5"));
        // Each of these throws NumberFormatException: no colons, only two fields, and hours that
        // are not a number.
        for (String bad : new String[]{"62", "REL_TIME=1:02", "TRACK_NR=x:00:01"}) {
            try {
                DlnaUtils.parseSeekTime(bad);
                fail(bad);
            } catch (NumberFormatException expected) {
            }
        }
        // 3723999 ms drops its 999 ms part; hours are not zero-padded.
        assertEquals("1:02:03", DlnaUtils.formatTimeFromMSInt(3723999));
        // A negative time is shown as zero.
        assertEquals("0:00:00", DlnaUtils.formatTimeFromMSInt(-1));
        // ".mp3" that does not end the path is not taken as audio.
        assertFalse(DlnaUtils.isAudioItem("http://127.0.0.1/song.mp3.html"));
        assertFalse(DlnaUtils.isVideoItem((DlnaMediaModel) null));
    }
}
