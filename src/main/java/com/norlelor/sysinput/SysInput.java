/*
 * Loads the native SysInput library through ReLinker when the class first initializes, records in
 * sLoadSuccess whether that load threw, and declares native methods that inject key codes, reset,
 * and report whether input is enabled.
 */
package com.norlelor.sysinput;

import com.norlelor.video.lib.framework.core.env.AppRuntimeEnv;
import com.getkeepsafe.relinker.ReLinker;

public final class SysInput {

    private static final String TAG = "SysInput";

    static boolean sLoadSuccess = false;

    static {
        // The application context comes from AppRuntimeEnv, which has to be ready before this
        // class is first used.
        try {
            ReLinker.loadLibrary(AppRuntimeEnv.get().getApplicationContext(), "SysInput");
            sLoadSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
            sLoadSuccess = false;
        }
    }


    public static native void setKeyEvent(int keyCode);

    public static native void reset();

    public static native boolean isEnable();

}
