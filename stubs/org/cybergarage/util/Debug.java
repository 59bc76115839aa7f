// Stand-in for org.cybergarage.util.Debug of the unserved org.cybergarage UPnP library: only the
// members that the kept code calls.
package org.cybergarage.util;

import android.util.Log;

public class Debug {

    private static final String TAG = "Debug";

    public static void message(String s) {
        Log.d(TAG, s);
    }
}
