package com.norlelor.multiscreen.dmr.util;

import android.content.Context;

/**
 * Holds the context handed in by MultiScreenHelper.init, for the parts that start the service.
 */
public class ContextProfile {
    private static Context sContext;

    public static void setContext(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }
}
