/*
 * Reports whether an active network exists and is available, using the context from MyApplication.
 */
package com.eltetor.zhitian.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) MyApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // No active network counts as offline and returns false.
        return ni != null ? ni.isAvailable() : false;
    }
}
