package com.norlelor.multiscreen.dmr.logic;

import android.os.Handler;
import android.os.Looper;

import com.norlelor.multiscreen.dmr.PSListenerImpl;
import com.norlelor.multiscreen.dmr.ServiceStateListenerImpl;
import com.norlelor.multiscreen.dmr.model.PSConfig;
import com.norlelor.multiscreen.dmr.util.ContextProfile;
import com.norlelor.multiscreen.dmr.util.MSLog;
import com.landerel.gala.PSConfigInfo;
import com.landerel.gala.PSServiceManager;
import com.landerel.gala.qimo.QimoHandler;

/**
 * Sets the service going. Everything runs on the main looper, because the receiver's handlers
 * bind to the thread that builds them; the start itself then runs on PSServiceManager's thread.
 */
public class MSHelper {
    private static final MSHelper sMSHelper = new MSHelper();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private PSConfigInfo mConfigInfo;
    private volatile boolean mRunning = false;

    public static MSHelper get() {
        return sMSHelper;
    }

    private MSHelper() {
    }

    /**
     * The host's config is the one the service reads; null keeps the config set before.
     */
    public void setServiceConfig(PSConfig config) {
        if (config == null) {
            MSLog.log("setServiceConfig, config = null", MSLog.LogType.BASE);
            return;
        }
        mConfigInfo = config;
        MSLog.log("setServiceConfig, " + config, MSLog.LogType.BASE);
    }

    public void startAsync() {
        mRunning = true;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                PSServiceManager.getInstance().init(ContextProfile.getContext(), mConfigInfo,
                        new ServiceStateListenerImpl(), new PSListenerImpl());
                PSServiceManager.getInstance().startService();
            }
        });
    }

    public void stop() {
        mRunning = false;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                PSServiceManager.getInstance().stopService();
            }
        });
    }

    /**
     * Stops and starts the running service again, so the renderer publishes on the current
     * address. Does nothing when the service is not running.
     */
    public void restart() {
        if (!mRunning) {
            return;
        }
        MSLog.log("restart service", MSLog.LogType.BASE);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                PSServiceManager.getInstance().stopService();
                PSServiceManager.getInstance().startService();
            }
        });
    }

    /**
     * The config keeps the new name for later starts; a running renderer is renamed at once.
     */
    public void changeName(final String name) {
        if (mConfigInfo != null) {
            mConfigInfo.deviceName = name;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mRunning) {
                    QimoHandler.getInstance().setDeviceName(name);
                }
            }
        });
    }
}
