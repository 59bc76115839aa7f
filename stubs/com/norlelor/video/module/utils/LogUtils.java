// Stand-in for the host app's module framework: logging of the parts of a message.
package com.norlelor.video.module.utils;

import android.util.Log;

public class LogUtils {

    public static void d(String tag, Object... msgs) {
        Log.d(tag, join(msgs));
    }

    public static void e(String tag, Object... msgs) {
        Throwable error = msgs.length > 0 && msgs[msgs.length - 1] instanceof Throwable
                ? (Throwable) msgs[msgs.length - 1] : null;
        Log.e(tag, join(msgs), error);
    }

    private static String join(Object... msgs) {
        StringBuilder builder = new StringBuilder();
        for (Object msg : msgs) {
            builder.append(msg);
        }
        return builder.toString();
    }
}
