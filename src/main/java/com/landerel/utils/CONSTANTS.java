package com.landerel.utils;

public class CONSTANTS {

    /**
     * QPlay play modes: NORMAL, REPEAT_TRACK and REPEAT_ALL as the phone names them.
     */
    public enum PlayMode {
        NORMAL,
        SINGLE_LOOP,
        LIST_LOOP
    }
}
