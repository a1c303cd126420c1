/*
 * Logs the network state on each broadcast it receives; getNetWorkState maps the active network to
 * -1, 0 or 1.
 */
package com.veldetix.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * Network state: -1 without a connection, 0 mobile, 1 wifi.
 */
public class NetBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(GameActivity.LOG_TAG, "network state " + getNetWorkState(context));
    }

    public static int getNetWorkState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return -1;
        }
        // Any connected type other than wifi gives 0, whether mobile or ethernet.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 0;
    }
}
