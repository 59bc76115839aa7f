/*
 * Sends queued pingback JSON on a single background thread. sendPingbackInfo adds the text to the
 * shared PingbackCollector and posts MSG_SEND. The handler then drains the queue in order through
 * PingbackClient.sendToService, and on the first failure puts that item back at the head and stops
 * until the next message. destroy drops the singleton, empties the collector and quits the thread.
 */
package com.landerel.gala.pingback;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

/**
 * 管理并协调 PingbackCollector 与 Sender
 *
 */
public class PingbackControl {

    private static final String TAG = "Pingback";

    private PingbackCollector mPingbackCollector;

    private HandlerThread mHandlerThread;

    private SenderThreadHandler mHandler;
    private static final int MSG_SEND = 0x1;

    private static PingbackControl instance = null;

    private PingbackControl() {
        mPingbackCollector = PingbackCollector.getInstance();
        // Lowest thread priority keeps uploads behind other work in the process.
        mHandlerThread = new HandlerThread("com.tvos.pingback.senderThread", Process.THREAD_PRIORITY_LOWEST);
        mHandlerThread.start();
        mHandler = new SenderThreadHandler(mHandlerThread.getLooper());
    }

    public static synchronized PingbackControl getInstance() {
        if (instance == null) {
            instance = new PingbackControl();
        }
        return instance;
    }

    private boolean sendToService(String json) {
        boolean result = PingbackClient.sendToService(json);
        Log.v(TAG, "The result of pingback is " + result);
        return result;
    }

    public void sendPingbackInfo(String json) {
        // A null json still posts MSG_SEND, which retries anything left in the queue.
        if (json != null) {
            mPingbackCollector.enqueue(json);
        }
        Message msg = mHandler.obtainMessage(MSG_SEND);
        mHandler.sendMessage(msg);
    }

    /**
     * A later getInstance builds a new control with its own thread, and the collector likewise
     * starts over with a fresh queue.
     */
    public void destroy() {
        instance = null;
        mPingbackCollector.destroy();
        mHandlerThread.quit();
    }

    class SenderThreadHandler extends Handler {

        public SenderThreadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SEND) {
                String json;
                while ((json = mPingbackCollector.dequeue()) != null) {
                    if (!sendToService(json)) {
                        // keep the failed pingback at the head for the next attempt
                        mPingbackCollector.addToHead(json);
                        // Stopping here avoids retrying a failing service in a tight loop; the
                        // item waits for the next sendPingbackInfo call.
                        break;
                    }
                }
            }
            super.handleMessage(msg);
        }
    }

}
