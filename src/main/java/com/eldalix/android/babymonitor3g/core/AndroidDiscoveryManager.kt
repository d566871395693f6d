/*
 * Implements backend discovery over DNS-SD. startDiscoveringImpl browses the local domain for a
 * service type and resolves each hit on an IO thread. Results arrive on the main thread, where
 * found services join the inherited services list and lost ones are removed. startBroadcastingImpl
 * advertises one service through NsdManager, with its parameters as TXT attributes, and
 * stopBroadcastingImpl unregisters it. The registration listener field doubles as the broadcasting
 * flag, so starts and stops must alternate.
 */
package com.eldalix.android.babymonitor3g.core

import android.annotation.SuppressLint
import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import com.github.druk.rx2dnssd.BonjourService
import com.github.druk.rx2dnssd.Rx2Dnssd
import com.github.druk.rx2dnssd.Rx2DnssdBindable
import com.google.common.base.Preconditions
import com.eldalix.android.babymonitor3g.MyApp
import com.eldalix.ttm.backend.comm.discovery.DiscoveryManager
import com.eldalix.ttm.backend.comm.discovery.DiscoveryManagerService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class AndroidDiscoveryManager: DiscoveryManager() {

    private val tag: String = AndroidDiscoveryManager::class.java.simpleName
    /**
     * Holds the live browse subscription; disposing it ends browsing and result delivery.
     */
    var browseSubscription: Disposable? = null
    /**
     * Non-null exactly while this object has a broadcast registered.
     */
    private var registrationListener: NsdManager.RegistrationListener? = null

    companion object {
        @JvmField
        var dnssd: Rx2Dnssd = Rx2DnssdBindable(MyApp.getAppContext())

        @JvmStatic
        private fun onServiceFound(manager: AndroidDiscoveryManager, service: DiscoveryManagerService) {
            logger.info("Found service: $service")
            if (!manager.services.contains(service)) {
                manager.services.add(service)
            }
            manager.resolver?.onServiceFound(service)
        }

        @JvmStatic
        private fun onServiceLost(manager: AndroidDiscoveryManager, service: DiscoveryManagerService) {
            manager.removeService(service)
        }
    }


    @SuppressLint("CheckResult")
    override fun startDiscoveringImpl(serviceType: String) {
        // flowable sourcing bonjour
        val bonjourFlowable = dnssd
            .browse(serviceType, "local.")
            .compose(dnssd
            .resolve())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        val sub = bonjourFlowable.subscribe(object: Consumer<Any> {
            @Throws(Exception::class)
            override fun accept(t: Any) {
                val bonjourService: BonjourService = t as BonjourService

                if (bonjourService.isLost) {
                    // A lost service is rebuilt from domain, type and name only, with no TXT map.
                    val service = DiscoveryManagerService(bonjourService.domain, bonjourService.regType, bonjourService.serviceName)
                    onServiceLost(this@AndroidDiscoveryManager, service)
                } else {
                    // A found service with no TXT records is never reported, so a peer must
                    // advertise at least one attribute to be seen here.
                    if (bonjourService.txtRecords.isNotEmpty()) {
                        // convert map to HashMap<String, String>
                        val map = HashMap<String, String>()
                        // Only String values are kept; entries of any other type are dropped from
                        // the map.
                        for (entry in bonjourService.txtRecords.entries) {
                            if (entry.value is String) {
                                map[entry.key] = entry.value as String
                            }
                        }

                        val service = DiscoveryManagerService(bonjourService.domain, bonjourService.regType, bonjourService.serviceName, map)
                        onServiceFound(this@AndroidDiscoveryManager, service)

                    }
                }
            }
        },
            object: Consumer<Any?> {
                @Throws(Exception::class)
                override fun accept(t: Any?) {
                    // browse errors are ignored
                }
            }
        )

        browseSubscription = sub
    }

    @SuppressLint("CheckResult")
    override fun startBroadcastingImpl(service: DiscoveryManagerService) {
        // Throws IllegalArgumentException while a broadcast is registered, so stopBroadcastingImpl
        // must run between two starts.
        Preconditions.checkArgument(registrationListener == null, "Registration listener must be null when registering")

        val mNsdManager = MyApp.getAppContext().getSystemService(Context.NSD_SERVICE) as NsdManager

        val serviceInfo = NsdServiceInfo()
        // Every advertised service uses this same fixed port.
        serviceInfo.port = 123
        serviceInfo.serviceName = service.name
        serviceInfo.serviceType = service.type

        // TXT Record
        for ((key, value) in service.parameters) {
            serviceInfo.setAttribute(key, value)
        }

        // Every callback is empty, so registration results go unobserved; the object is kept only
        // so the service can be unregistered later.
        registrationListener = object : NsdManager.RegistrationListener {
            override fun onRegistrationFailed(serviceInfo: NsdServiceInfo?, error: Int) {
            }

            override fun onServiceRegistered(serviceInfo: NsdServiceInfo?) {
            }

            override fun onServiceUnregistered(serviceInfo: NsdServiceInfo?) {
            }

            override fun onUnregistrationFailed(serviceInfo: NsdServiceInfo?, errorCode: Int) {
            }
        }
        mNsdManager.registerService(serviceInfo, NsdManager.PROTOCOL_DNS_SD, registrationListener)
    }

    override fun stopBroadcastingImpl() {
        // Does nothing when no broadcast is registered, so repeated stops are allowed.
        if (registrationListener != null)
        {
            val mNsdManager = MyApp.getAppContext().getSystemService(Context.NSD_SERVICE) as NsdManager
            mNsdManager.unregisterService(registrationListener!!)
            // Clearing the field lets startBroadcastingImpl pass its precondition again.
            registrationListener = null
        }
    }


}
