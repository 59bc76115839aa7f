package com.landerel.gala;

import android.content.Context;

/**
 * One service that PSServiceManager starts and stops (qimo, airplay).
 */
public abstract class ServiceModule {

    protected PSConfigInfo mConfigInfo;

    public abstract void init(PSMessageListener messageListener, PSConfigInfo configInfo);

    public abstract boolean start(Context context);

    public abstract boolean stop();
}
