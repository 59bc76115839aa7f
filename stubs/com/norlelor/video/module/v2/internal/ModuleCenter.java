// Stand-in for the host app's module framework (v2): which processes a module lives in, and its
// instance or provider by name.
package com.norlelor.video.module.v2.internal;

import com.norlelor.video.module.v2.IModuleProvider;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ModuleCenter {
    private static final ModuleCenter sInstance = new ModuleCenter();
    private final Map<String, List<String>> mProcesses = new ConcurrentHashMap<>();
    private final Map<String, Object> mModules = new ConcurrentHashMap<>();
    private final Map<String, IModuleProvider> mProviders = new ConcurrentHashMap<>();

    public static ModuleCenter getInstance() {
        return sInstance;
    }

    public void initModuleProcessMap(String name, List<String> processNames) {
        mProcesses.put(name, processNames);
    }

    public List<String> getModuleProcesses(String name) {
        return mProcesses.get(name);
    }

    public void registerModule(String name, Object module) {
        mModules.put(name, module);
    }

    public void registerModuleProvider(String name, IModuleProvider provider) {
        mProviders.put(name, provider);
    }

    public Object getModule(String name) {
        Object module = mModules.get(name);
        IModuleProvider provider = mProviders.get(name);
        if (module == null && provider != null) {
            module = provider.get(null);
        }
        return module;
    }
}
