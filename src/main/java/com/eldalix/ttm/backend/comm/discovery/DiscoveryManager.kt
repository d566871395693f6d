/*
 * Subclasses supply the actual start of broadcasting and discovering, while this base keeps the
 * flags, the last broadcast service and the last discovery type so it can replay them. The
 * instance joins the platform network monitor's listeners on construction and leaves in release().
 * Each status change tears down current work and reports found services as lost. Work restarts
 * only when the network is available. Stopping discovery and restarting it both dispose
 * browseSubscription through a cast to AndroidDiscoveryManager, so instances must be of that type.
 */
package com.eldalix.ttm.backend.comm.discovery

import com.google.j2objc.annotations.ObjectiveCName
import com.eldalix.android.babymonitor3g.core.AndroidDiscoveryManager
import com.eldalix.ttm.backend.app.configuration.PlatformClasses
import com.eldalix.ttm.backend.core.interfaces.ManualRelease
import com.eldalix.ttm.backend.core.logging.TMLog
import com.eldalix.ttm.backend.core.network.status.NetworkStatus
import com.eldalix.ttm.backend.core.network.status.NetworkStatusMonitorListener
import java.util.logging.Level

/**
 * Base for broadcasting and discovering services on the local network.
 * Found services are reported to the [DiscoveryResolver]; broadcasting and
 * discovering are restarted whenever the network status changes.
 */
abstract class DiscoveryManager : NetworkStatusMonitorListener, ManualRelease {

    /**
     * When null, lost services are only dropped from the list and nobody is told.
     */
    @JvmField
    var resolver: DiscoveryResolver? = null
    /**
     * Set by startBroadcasting together with isBroadcasting, which is what onStatusChanged checks
     * before reading it.
     */
    lateinit var broadcastService: DiscoveryManagerService
    protected val services = ArrayList<DiscoveryManagerService>()
    var isBroadcasting: Boolean = false
    /**
     * Kept after stopDiscovering and never cleared; onStatusChanged reads it only while
     * isDiscovering is true.
     */
    var discoveryServiceType: String? = null
    var isDiscovering: Boolean = false
    protected val networkMonitor = PlatformClasses.getInstance().networkStatusMonitor

    init {
        logger.fine("DiscoveryManager - init $this")
        // Paired with removeListener in release(); without release() the monitor keeps referring
        // to this instance.
        networkMonitor.listeners.addListener(this)
    }

    @ObjectiveCName("startBroadcastingImpl:")
    protected abstract fun startBroadcastingImpl(broadcastService: DiscoveryManagerService)

    protected abstract fun stopBroadcastingImpl()

    @ObjectiveCName("startDiscoveringImpl:")
    protected abstract fun startDiscoveringImpl(serviceType: String)

    fun startBroadcasting(service: DiscoveryManagerService) {
        broadcastService = service
        isBroadcasting = true
        startBroadcastingImpl(service)
    }

    /**
     * Stops first so the implementation sees a full stop before the new service is announced.
     */
    fun updateBroadcasting(service: DiscoveryManagerService) {
        stopBroadcasting()
        startBroadcasting(service)
    }

    /**
     * Leaves broadcastService in place; a later network change does not restart it because the
     * flag is now false.
     */
    fun stopBroadcasting() {
        isBroadcasting = false
        stopBroadcastingImpl()
    }

    fun startDiscovering(serviceType: String) {
        discoveryServiceType = serviceType
        isDiscovering = true
        startDiscoveringImpl(serviceType)
    }

    /**
     * The safe call makes this a no-op on the subscription when discovery never created one.
     */
    fun stopDiscovering() {
        isDiscovering = false
        (this as AndroidDiscoveryManager).browseSubscription?.dispose()
    }

    @ObjectiveCName("didRemoveService:")
    protected fun removeService(service: DiscoveryManagerService) {
        logger.info("Removed service: $service")
        if (services.contains(service)) {
            services.remove(service)
        }

        if (resolver != null) {
            resolver!!.onServiceLost(service)
        }
    }

    /**
     * Clears the list before looping over the copy, so each removeService finds nothing left to
     * remove yet still reports onServiceLost.
     */
    protected fun removeAllServices() {
        val copy = ArrayList(services)
        services.clear()

        for (service in copy) {
            removeService(service)
        }
    }

    /**
     * Example: an unavailable status stops both activities but leaves the flags true, so the next
     * available status restarts them. When both are active, the second removeAllServices finds an
     * empty list.
     */
    override fun onStatusChanged(status: NetworkStatus) {
        if (isBroadcasting) {
            removeAllServices()
            stopBroadcastingImpl()

            if (status.isAvailable) {
                startBroadcastingImpl(broadcastService)
            }
        }

        if (isDiscovering) {
            removeAllServices()
            (this as AndroidDiscoveryManager).browseSubscription!!.dispose()

            if (status.isAvailable) {
                startDiscoveringImpl(discoveryServiceType!!)
            }
        }
    }

    override fun release() {
        networkMonitor.listeners.removeListener(this)
    }

    companion object {
        @JvmStatic
        protected val logger = TMLog.getLogger(DiscoveryManager::class.java, Level.INFO)
    }
}
