// Stand-in for the host app's module framework: one call to a module, its module id, its action
// and its named arguments.
package com.norlelor.video.module.icommunication;

import java.util.HashMap;
import java.util.Map;

public class ModuleBean {
    private final int mModule;
    private final int mAction;
    private final Map<String, Object> mArgs = new HashMap<>();

    private ModuleBean(int module, int action) {
        mModule = module;
        mAction = action;
    }

    public static ModuleBean obtain(int module, int action) {
        return new ModuleBean(module, action);
    }

    public ModuleBean putArg(String key, Object value) {
        mArgs.put(key, value);
        return this;
    }

    public int getModule() {
        return mModule;
    }

    public int getAction() {
        return mAction;
    }

    public Object getArg(String key) {
        return mArgs.get(key);
    }

    public static void release(ModuleBean bean) {
        if (bean != null) {
            bean.mArgs.clear();
        }
    }
}
