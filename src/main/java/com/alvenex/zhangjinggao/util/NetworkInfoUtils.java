/*
 * Reads the active network from ConnectivityManager and turns its type into a label: "无网络" for -1,
 * WIFI, MOBILE with the subtype name when there is one, or OTHER.
 */
package com.alvenex.zhangjinggao.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Type of the active network: a ConnectivityManager.TYPE_* value, or -1 with none. */
public class NetworkInfoUtils {
    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A network that is present but not connected counts as none, so -1 covers both cases.
        return info == null || !info.isConnected() ? -1 : info.getType();
    }

    public static String getNetworkTypeName(Context context, int type) {
        switch (type) {
            case -1:
                return "无网络";
            case ConnectivityManager.TYPE_WIFI:
                return "WIFI";
            case ConnectivityManager.TYPE_MOBILE:
                // Queries the active network again to get its subtype name, so the label follows
                // the current network rather than the type passed in.
                NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                return info == null ? "MOBILE" : "MOBILE " + info.getSubtypeName();
            default:
                return "OTHER";
        }
    }
}
