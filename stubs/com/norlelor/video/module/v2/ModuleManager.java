// Stand-in for the host app's module framework (v2): the process name and the modules of this
// process by name.
package com.norlelor.video.module.v2;

import android.app.Application;

import com.norlelor.video.module.v2.internal.ModuleCenter;

public class ModuleManager {

    public static String getCurrentProcessName() {
        return Application.getProcessName();
    }

    public static void registerModule(String name, Object module) {
        ModuleCenter.getInstance().registerModule(name, module);
    }

    public static Object getModule(String name) {
        return ModuleCenter.getInstance().getModule(name);
    }
}
