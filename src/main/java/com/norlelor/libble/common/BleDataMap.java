/*
 * Queues byte arrays under string keys and drains them on one background thread in insertion
 * order, handing each to output(), which here returns false. enter() may be called from any
 * thread; it and the drain loop use dataMap as both lock and wait/notify monitor. stop() sets
 * isClosed and interrupts the thread, and a later start() clears leftovers first.
 */
package com.norlelor.libble.common;

import android.util.Log;

import com.norlelor.libble.utils.HexUtil;

import java.util.LinkedHashMap;
import java.util.UUID;

public class BleDataMap {

    private static final String TAG = "LibBle BleDataMap";

    private Thread mapThread = null;
    private final LinkedHashMap<String, byte[]> dataMap = new LinkedHashMap<>();
    /**
     * Volatile because caller threads write it while the map thread reads it in its loop
     * condition.
     */
    private volatile boolean isClosed = false;

    private class MapRunnable implements Runnable {
        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            Log.i(TAG, "Map thread priority [" + android.os.Process.getThreadPriority(android.os.Process.myTid()) + "]");
            try {
                Log.i(TAG, "Map thread started.");
                while (!isClosed) {
                    byte[] data;
                    synchronized (dataMap) {
                        // A loop rather than an if, so a wakeup that finds the map still empty
                        // goes back to waiting.
                        while (dataMap.isEmpty()) {
                            Log.i(TAG, "Map thread wait.");
                            dataMap.wait();
                            Log.i(TAG, "Map thread interrupt.");
                        }
                        // LinkedHashMap iterates in insertion order, so this takes the oldest
                        // entry.
                        String key = dataMap.keySet().iterator().next();
                        data = dataMap.get(key);
                        dataMap.remove(key);
                    }
                    // Called after leaving the lock, so enter() is not blocked while output runs.
                    output(data);
                }
            } catch (Exception ex) {
                Log.e(TAG, "Map thread exception:" + ex);
                ex.printStackTrace();
                // an interrupt caused by stop() must not bring the thread back
                if (!isClosed) {
                    Log.e(TAG, "Try start map thread again.");
                    // Cleared so start() takes the create branch instead of reporting an existing
                    // thread.
                    mapThread = null;
                    start();
                }
            } finally {
                Log.i(TAG, "Map thread stopped.");
            }
        }
    }

    /**
     * After stop(), clears anything queued before the new thread starts; the restart after an
     * exception keeps what is queued. Returns false on both paths.
     */
    public boolean start() {
        if (mapThread == null) {
            if (isClosed) {
                synchronized (dataMap) {
                    dataMap.clear();
                }
            }
            Log.i(TAG, "Create map thread.");
            isClosed = false;
            mapThread = new Thread(new MapRunnable());
            mapThread.setDaemon(true);
            mapThread.setName("Ble map thread");
            mapThread.setPriority(Thread.MAX_PRIORITY);
            mapThread.start();
        } else {
            Log.i(TAG, "Map thread already exists, isAlive = " + mapThread.isAlive());
            return false;
        }
        return false;
    }

    public void stop() {
        Log.i(TAG, "Stop map thread.");
        isClosed = true;
        if (mapThread != null) {
            // Interrupting makes wait() throw InterruptedException; with isClosed already true,
            // the catch block does not restart the thread.
            mapThread.interrupt();
            mapThread = null;
        }
    }

    public void enter(String uuid, byte[] data) {
        synchronized (dataMap) {
            if (dataMap.containsKey(uuid)) {
                Log.i(TAG, "Data map already contains the key, drop it.");
                // Removing first moves a re-entered key to the end, because put on an existing
                // LinkedHashMap key replaces the value but keeps the old position. Keys A, B, then
                // A again drain as B, A, and A's older data is dropped.
                dataMap.remove(uuid);
            }
            Log.i(TAG, "Enter map thread, size: " + dataMap.size() + ", key: " +  uuid + ", data: " + HexUtil.encodeHexStr(data));
            dataMap.put(uuid, data);
            dataMap.notifyAll();
        }
    }

    public void clear() {
        Log.i(TAG, "Clear data map.");
        synchronized (dataMap) {
            dataMap.clear();
        }
    }

    public void enter(byte[] data) {
        String uuid;
        synchronized (dataMap) {
            // Draws random UUID keys until one is unused, so this never replaces queued data,
            // unlike enter(uuid, data).
            do {
                uuid = UUID.randomUUID().toString();
            } while (dataMap.containsKey(uuid));
            dataMap.put(uuid, data);
            dataMap.notifyAll();
        }
    }

    public synchronized boolean output(byte[] data) {
        return false;
    }

}
