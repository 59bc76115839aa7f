/*
 * Sends one pingback JSON body by HTTP POST to the host that HostManager resolves, blocking the
 * calling thread until the answer arrives or a timeout ends it.
 */
package com.landerel.gala.pingback;

import android.util.Log;

import com.landerel.gala.util.HostManager;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts one pingback to the pingback server.
 */
public class PingbackClient {

    private static final String TAG = "Pingback";

    /**
     * Blocking; returns true only when the server answers HTTP 200.
     */
    public static boolean sendToService(String json) {
        HttpURLConnection conn = null;
        try {
            // HostManager.getDomain picks the host name; the path is always /b.
            URL url = new URL("http://" + HostManager.getInstance().getDomain("msg.host-one.example")
                    + "/b");
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            // Ten seconds each for connecting and reading, so one call can block for roughly
            // twenty seconds before failing.
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(json.getBytes("UTF-8"));
            out.close();
            int statusCode = conn.getResponseCode();
            Log.d(TAG, "sendToService responseCode=" + statusCode);
            // Any other status, even another 2xx, counts as failure.
            return statusCode == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            // Every failure, from a bad URL to a timeout, is logged and returned as false rather
            // than thrown.
            Log.d(TAG, "sendToService excp", e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
