// Stand-in for the host app's module framework: the registry of modules by name.
package com.norlelor.video.module.icommunication;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ModuleManager {
    private static final ModuleManager sInstance = new ModuleManager();
    private final Map<String, BaseCommunication<ModuleBean>> mModules = new ConcurrentHashMap<>();

    public static ModuleManager getInstance() {
        return sInstance;
    }

    public void registerModule(String name, BaseCommunication<ModuleBean> module) {
        mModules.put(name, module);
    }

    public BaseCommunication<ModuleBean> getModule(String name) {
        return mModules.get(name);
    }
}
