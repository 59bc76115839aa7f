package com.norlelor.multiscreen.dmr;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.norlelor.video.module.icommunication.BaseCommunication;
import com.norlelor.video.module.icommunication.ModuleBean;
import com.norlelor.video.module.icommunication.ModuleManager;

import java.util.function.BooleanSupplier;

/**
 * Drives the module the way the host does: by name from the module manager, with ModuleBean
 * actions whose arguments are named arg0, arg1, ...
 */
final class ModuleHost {
    static final int MODULE_ID = 859832320;

    private ModuleHost() {
    }

    static BaseCommunication<ModuleBean> module() {
        return ModuleManager.getInstance().getModule("MultiScreen");
    }

    static ModuleBean bean(int moduleId, int action, Object... args) {
        ModuleBean bean = ModuleBean.obtain(moduleId, action);
        for (int i = 0; i < args.length; i++) {
            bean.putArg("arg" + i, args[i]);
        }
        return bean;
    }

    static <V> V get(int action, Object... args) {
        return module().getDataFromModule(bean(MODULE_ID, action, args));
    }

    static void send(int action, Object... args) {
        module().sendDataToModule(bean(MODULE_ID, action, args), null);
    }

    /** Runs the main looper (where the receiver's handlers live) until the condition holds. */
    static boolean await(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
    }
}
