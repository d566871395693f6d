/*
 * Reports whether an active network is connected, using the connectivity service. Also offers a
 * Runnable that sleeps for zero milliseconds and ignores interruption.
 */
package com.eldalix.android.babymonitor3g.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    public static boolean isNetworkAvailable(final Context context) {
        ConnectivityManager conMgr = (ConnectivityManager) context
                .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        // A missing connectivity service counts as offline.
        if (conMgr == null) {
            return false;
        }

        NetworkInfo info = conMgr.getActiveNetworkInfo();
        // No active network, or one that is not connected yet, also gives false.
        return info != null && info.isConnected();
    }

    public static class InterruptThread implements Runnable {

        @Override
        public void run() {
            try {
                Thread.sleep(0);
            } catch (InterruptedException e) {
            }
        }
    }

}
