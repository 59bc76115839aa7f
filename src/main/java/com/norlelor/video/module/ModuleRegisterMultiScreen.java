/*
 * Registers the MultiScreen module and maps it to a single process. registerModules registers the
 * singleton with the v2 ModuleManager only in the matching process, and it always registers it
 * with the icommunication ModuleManager. registerModuleProvider instead supplies a provider that
 * returns the same singleton. The one-argument overloads use the package name as the process name.
 */
package com.norlelor.video.module;

import android.content.Context;

import com.norlelor.multiscreen.dmr.MultiScreenModule;
import com.norlelor.video.module.v2.IModuleProvider;
import com.norlelor.video.module.v2.ModuleManager;
import com.norlelor.video.module.v2.internal.ModuleCenter;

import java.util.Arrays;
import java.util.List;

public class ModuleRegisterMultiScreen {

    public static void registerModules(Context context, String processName) {
        List<String> processNames = Arrays.asList(processName);
        ModuleCenter.getInstance().initModuleProcessMap("MultiScreen", processNames);
        // For example, with processName "com.app" and a current process of "com.app:remote", this
        // check fails.
        if (processNames.contains(ModuleManager.getCurrentProcessName())) {
            ModuleManager.registerModule("MultiScreen", MultiScreenModule.getInstance());
        }
        com.norlelor.video.module.icommunication.ModuleManager.getInstance().registerModule("MultiScreen", MultiScreenModule.getInstance());
    }

    public static void registerModules(Context context) {
        registerModules(context,context.getPackageName());
    }

    public static void registerModuleProvider(Context context, String processName) {
        List<String> processNames = Arrays.asList(processName);
        ModuleCenter.getInstance().initModuleProcessMap("MultiScreen", processNames);
        ModuleCenter.getInstance().registerModuleProvider("MultiScreen", new IModuleProvider() {
            @Override
            public Object get(String action) {
                // The action argument is ignored, so every request gets the same singleton.
                return MultiScreenModule.getInstance();
            }
        });
    }

    public static void registerModuleProvider(Context context) {
        registerModuleProvider(context, context.getPackageName());
    }


}
