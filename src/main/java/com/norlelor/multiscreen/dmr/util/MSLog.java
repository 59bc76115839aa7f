package com.norlelor.multiscreen.dmr.util;

import android.util.Log;

/**
 * The module's log. Nothing is written until the host turns the DLNA log on.
 */
public class MSLog {
    private static final String TAG = "MultiScreen";
    private static volatile boolean sDlnaLogEnabled = false;

    public enum LogType {
        BASE,
        MS_TO_PHONE,
        MS_FROM_PHONE
    }

    public static void setDlnaLogEnabled(boolean enable) {
        sDlnaLogEnabled = enable;
    }

    public static void log(String msg) {
        log(msg, LogType.BASE);
    }

    public static void log(String msg, LogType type) {
        if (sDlnaLogEnabled) {
            Log.d(TAG, "[" + type + "] " + msg);
        }
    }
}
