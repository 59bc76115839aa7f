package com.norlelor.multiscreen.dmr.model;

public class MSMessage {

    /**
     * Service state sent to the UI through IGalaMSExpand.onNotifyEvent.
     */
    public enum RequestKind {
        ONLINE,
        OFFLINE
    }

    /**
     * The keys the module sends to the UI; MSKeyUtils.getKeyCode gives their codes.
     */
    public enum KeyKind {
        LEFT,
        RIGHT,
        PLAYBACK,
        VOLUME_UP,
        VOLUME_DOWN,
        HOME
    }
}
