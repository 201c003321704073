package com.bririlor.inshake.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells which kind of network the device is connected to.
 */
public class NetworkConnection {

    private static final int NO_NETWORK = 0;
    private static final int HAS_NETWORK_OTHER = 2;

    /**
     * Returns Constants.HAS_NETWORK_WIFI on Wi-Fi, HAS_NETWORK_OTHER on any other connected
     * network (mobile data), NO_NETWORK when none is connected.
     */
    public static int haveNetworkConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NO_NETWORK;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? Constants.HAS_NETWORK_WIFI : HAS_NETWORK_OTHER;
    }
}
