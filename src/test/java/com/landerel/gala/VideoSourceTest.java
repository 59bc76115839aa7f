/*
 * Checks that the video source map is fetched once, written to a cache file and later read back
 * from that file alone. A VendorServer on port 80 serves the JSON of a temporary file. The test
 * polls every 50 ms, up to 10000 ms, until the background fetch has written the cache, and then
 * stops the server. A second holder then answers lookups from the cache by matching keywords
 * inside the URL.
 */
package com.landerel.gala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.example.vendor.VendorServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class VideoSourceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void sourceMapIsFetchedCachedAndReadBackFromItsFile() throws Exception {
        File data = tmp.newFile("video_source.json");
        Files.write(data.toPath(), ("{\"data\":{\"keyword\":[{\"enName\":\"alpha\",\"keywords\":"
                + "\"a.example|cdn-a\"},{\"enName\":\"beta\",\"keywords\":\"b.example\"}]}}")
                .getBytes(StandardCharsets.UTF_8));
        Context context = RuntimeEnvironment.getApplication();
        WeakReference<Context> contextRef = new WeakReference<>(context);
        // The cache is the file "video_source" in the app's private "psp_sdk_configs" directory.
        File cache = new File(context.getDir("psp_sdk_configs", Context.MODE_PRIVATE),
                "video_source");

        // The server answers with the contents of the data file.
        VendorServer server = new VendorServer(data);
        server.start(80);
        try {
            // no cache file yet: the map is fetched in the background and saved
            new PSServiceManager.VideoSourceHolder().init(contextRef);
            // The background fetch gets a 10000 ms deadline; the assertion below fails if the
            // cache is still missing by then.
            long end = System.currentTimeMillis() + 10000;
            while (!cache.exists() && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
        } finally {
            // Stopped in finally so the port is freed even when the wait times out.
            server.stop();
        }
        assertTrue(new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8)
                .contains("\"absolute\":true"));

        // the server is down now: a new holder answers from the cached file
        PSServiceManager.VideoSourceHolder holder = new PSServiceManager.VideoSourceHolder();
        holder.init(contextRef);
        assertEquals("beta", holder.getVideoSource("http://b.example/v.m3u8"));
        // The keywords "a.example|cdn-a" are split on "|", and "cdn-a" appears in this URL's path,
        // so it maps to alpha.
        assertEquals("alpha", holder.getVideoSource("http://cdn.example/cdn-a/1.mp4"));
        assertEquals("unknown", holder.getVideoSource("http://c.example/v.mp4"));
        // An empty URL gives an empty name, while a URL that matches nothing gives "unknown".
        assertEquals("", holder.getVideoSource(""));
    }
}
