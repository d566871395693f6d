/*
 * Turns Android network callbacks into NetworkStatus changes for the listeners of
 * AbstractNetworkStatusMonitor. networkCallback has no effect until it is registered with a
 * ConnectivityManager. On each event it checks the device's currently active network rather than
 * the Network argument. Every change passes through propagateStatus, which stores the status and
 * then notifies the listeners.
 */
package com.eldalix.android.babymonitor3g.core.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import com.eldalix.android.babymonitor3g.MyApp
import com.eldalix.ttm.backend.core.network.status.AbstractNetworkStatusMonitor
import com.eldalix.ttm.backend.core.network.status.NetworkStatus

class NetworkStatusMonitor : AbstractNetworkStatusMonitor() {
    companion object {
        /**
         * The status is stored before any listener is notified, so a listener reading
         * monitor.status sees the new value.
         */
        private fun propagateStatus(monitor: NetworkStatusMonitor, status: NetworkStatus) {
            monitor.status = status
            logger.fine("Propagating network status " + status)
            monitor.listeners.forEachListener {
                notifyListener(status, it)
            }
        }
    }

    val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network?) {
            super.onAvailable(network)

            val appContext = MyApp.appContext
            val connectivityManager =
                appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            // With no active network yet, nothing is propagated and the previous status stays.
            val networkInfo = connectivityManager.activeNetworkInfo ?: return

            val networkType = networkInfo.type
            val networkTypeName = networkInfo.typeName
            // Only Wi-Fi and mobile are mapped; other types such as Ethernet leave the status
            // unchanged.
            when (networkType) {
                ConnectivityManager.TYPE_WIFI -> {
                    // SSID without the surrounding quotes
                    val wifiName = if (networkInfo.extraInfo == null) null
                    else networkInfo.extraInfo.substring(1, networkInfo.extraInfo.length - 1)
                    propagateStatus(this@NetworkStatusMonitor,
                        NetworkStatus.WIFI_AVAILABLE
                    )
                }

                ConnectivityManager.TYPE_MOBILE -> {
                    val extra = if (networkInfo.extraInfo == null) null
                    else networkInfo.extraInfo
                    propagateStatus(this@NetworkStatusMonitor,
                        NetworkStatus.CELLULAR_AVAILABLE
                    )
                }
            }
        }

        override fun onLost(network: Network?) {
            super.onLost(network)

            val message = "onLost network $network"

            val appContext = MyApp.appContext
            val connectivityManager =
                appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            val activeNetworkInfo = connectivityManager.activeNetworkInfo

            val activeMessage = "activeNetworkInfo $activeNetworkInfo"

            // If another network is still connected (for example, Wi-Fi is lost while mobile stays
            // up), nothing is propagated, and the status is not switched to the remaining network
            // type.
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected) {

            } else {
                propagateStatus(this@NetworkStatusMonitor,
                    NetworkStatus.NOT_AVAILABLE
                )
            }
        }
    }
}
