/*
 * Records each callback the module makes into the host UI as a short string and hands back the
 * position, duration and seek answer that a test sets. Tests compare snapshot() against lists such
 * as pushVideo, pause, resume, while pushed videos and play lists are also kept as objects for
 * field checks. Callbacks come from the module's threads, so lists change only under this object's
 * lock, and the answer fields are volatile.
 */
package com.norlelor.multiscreen.dmr;

import com.norlelor.multiscreen.dmr.model.MSMessage;
import com.norlelor.multiscreen.dmr.model.msg.PushVideo;
import com.norlelor.multiscreen.dmr.model.type.Action;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's UI in the tests: records every call as text ("pushVideo", "pause", "seek:5000",
 * "key:2", "notify:ONLINE", ...) and answers position, duration, seek and resolution as set.
 */
public class RecordingGalaMS implements IGalaMSExpand {
    public final List<String> events = new ArrayList<>();
    public final List<PushVideo> videos = new ArrayList<>();
    public final List<List<PushVideo>> playLists = new ArrayList<>();
    public volatile long position = 0;
    public volatile int duration = 0;
    public volatile boolean acceptSeek = true;

    /**
     * notifyAll wakes any thread waiting on this recorder's monitor whenever an event is added.
     */
    private synchronized void add(String event) {
        events.add(event);
        notifyAll();
    }

    /**
     * A copy taken under the lock, so a test can compare it while callbacks keep adding.
     */
    public synchronized List<String> snapshot() {
        return new ArrayList<>(events);
    }

    public synchronized void clear() {
        events.clear();
        videos.clear();
        playLists.clear();
    }

    @Override
    public void onPushVideoEvent(PushVideo video) {
        synchronized (this) {
            videos.add(video);
        }
        add("pushVideo");
    }

    @Override
    public void onPushPlayList(List<PushVideo> playList) {
        synchronized (this) {
            playLists.add(playList);
        }
        add("playList:" + playList.size());
    }

    @Override
    public void onActionChanged(Action action) {
        add("action:" + action);
    }

    @Override
    public void onPause() {
        add("pause");
    }

    @Override
    public void onResume() {
        add("resume");
    }

    @Override
    public boolean onSeekChanged(int position) {
        // The seek is recorded even when refused; the return value alone tells the module whether
        // it happened.
        add("seek:" + position);
        return acceptSeek;
    }

    @Override
    public int onGetDuration() {
        return duration;
    }

    @Override
    public long getPlayPosition() {
        return position;
    }

    @Override
    public boolean onResolutionChanged(String res) {
        add("res:" + res);
        return true;
    }

    @Override
    public void onNotifyEvent(MSMessage.RequestKind kind, String message) {
        // Only the kind is recorded; the message text is dropped.
        add("notify:" + kind);
    }

    @Override
    public void onKeyChanged(short keyCode) {
        add("key:" + keyCode);
    }
}
