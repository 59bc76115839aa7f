package com.norlelor.multiscreen.dmr.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.norlelor.multiscreen.dmr.util.MSLog;

/**
 * Restarts the running service when the connection changes and the device is still connected,
 * so the renderer publishes on the new address. The sticky broadcast delivered at registration
 * changes nothing.
 */
public class NetworkReceiver extends BroadcastReceiver {
    private Context mContext;

    /**
     * A second registration replaces the first, so the receiver is never registered twice.
     */
    public synchronized void register(Context context) {
        unregister();
        mContext = context;
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public synchronized void unregister() {
        if (mContext == null) {
            return;
        }
        try {
            mContext.unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            MSLog.log("unregister, " + e, MSLog.LogType.BASE);
        }
        mContext = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (isInitialStickyBroadcast()
                || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        MSLog.log("network changed, " + info, MSLog.LogType.BASE);
        if (info != null && info.isConnected()) {
            MSHelper.get().restart();
        }
    }
}
