package com.norlelor.multiscreen.dmr;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts the seeks the UI has accepted and not yet finished. While one is pending, the position
 * reported to phones is -1.
 */
public class SeekCounter {
    private static final SeekCounter sSeekCounter = new SeekCounter();
    private final AtomicInteger mPending = new AtomicInteger(0);

    public static SeekCounter getSeekCounter() {
        return sSeekCounter;
    }

    public void doSeek() {
        mPending.incrementAndGet();
    }

    /**
     * Ends every pending seek.
     */
    public void finishSeek() {
        mPending.set(0);
    }

    public boolean isSeeking() {
        return mPending.get() > 0;
    }
}
