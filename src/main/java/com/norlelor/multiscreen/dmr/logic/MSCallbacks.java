package com.norlelor.multiscreen.dmr.logic;

import com.norlelor.multiscreen.dmr.IGalaMSExpand;

/**
 * The one UI callback the host registered; null when none is.
 */
public class MSCallbacks {
    private static volatile IGalaMSExpand sGalaMS;

    public static void registerGalaMS(IGalaMSExpand galaMS) {
        sGalaMS = galaMS;
    }

    public static void unregisterGalaMS() {
        sGalaMS = null;
    }

    public static IGalaMSExpand getGalaMS() {
        return sGalaMS;
    }
}
