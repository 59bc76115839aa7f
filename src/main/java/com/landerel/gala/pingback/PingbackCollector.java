package com.landerel.gala.pingback;

import java.util.LinkedList;

/**
 *  收集 Pingback 信息
 *
 */
public class PingbackCollector {

    private static final String TAG = "PingbackCollector";
    /**
     * The list is static but is created in the constructor, so it exists only after getInstance
     * has run.
     */
    private static LinkedList<String> mPingbackList;
    private static PingbackCollector instance = null;

    private PingbackCollector() {
        mPingbackList = new LinkedList<>();
    }

    public static synchronized PingbackCollector getInstance() {
        if (instance == null) {
            instance = new PingbackCollector();
        }
        return instance;
    }

    // 将 pingback 数据加入队列
    public synchronized void enqueue(String pingbackInfo) {
        // Null entries are never queued, so dequeue returning null always means the queue is
        // empty.
        if (pingbackInfo != null)
            mPingbackList.add(pingbackInfo);
    }

    // 将 pingback 数据出队列
    public synchronized String dequeue() {
        String result = null;
        // Returns null when empty or destroyed. The sender loop relies on this to stop.
        if (mPingbackList != null && mPingbackList.size() > 0) {
            result = mPingbackList.remove();
        }
        return result;
    }

    /**
     * 将数据加入队列头部
     * @param pingbackInfo
     */
    public synchronized void addToHead(String pingbackInfo){
        // Putting the item back at the head keeps a failed pingback ahead of newer ones, so send
        // order is kept. After destroy the item is dropped with the rest of the queue.
        if (pingbackInfo != null && mPingbackList != null)
            mPingbackList.addFirst(pingbackInfo);
    }

    /**
     * After this call, getInstance builds a fresh instance with a new empty list. Synchronized
     * like dequeue, so the sender thread sees either the old list or none.
     */
    public synchronized void destroy() {
        if (mPingbackList != null) {
            mPingbackList.clear();
            mPingbackList = null;
        }
        if (instance != null) {
            instance = null;
        }
    }

}
