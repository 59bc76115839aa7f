/*
 * Registers a ServiceModule whose init does nothing, whose start always returns false and whose
 * stop always returns true.
 */
package com.landerel.gala;

import android.content.Context;

public class AirplayModule extends ServiceModule {
    private static final String TAG = "AirplayModule";

    @Override
    public void init(PSMessageListener listener, PSConfigInfo cfg) {

    }

    @Override
    public boolean start(Context context) {
        return false;
    }

    @Override
    public boolean stop() {
        return true;
    }
}
