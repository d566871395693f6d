// Stands in for rx2dnssd's Rx2DnssdBindable (com.github.andriydruk:rx2dnssd, not served): hands on to Android's NsdManager.
package com.github.druk.rx2dnssd;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;

public class Rx2DnssdBindable implements Rx2Dnssd {
    private final Context context;

    public Rx2DnssdBindable(Context context) {
        this.context = context;
    }

    private NsdManager nsd() {
        return (NsdManager) context.getSystemService(Context.NSD_SERVICE);
    }

    @Override
    public Flowable<BonjourService> browse(String regType, String domain) {
        return Flowable.create(emitter -> {
            NsdManager nsd = nsd();
            NsdManager.DiscoveryListener listener = new NsdManager.DiscoveryListener() {
                @Override
                public void onStartDiscoveryFailed(String serviceType, int errorCode) {
                    emitter.onError(new IllegalStateException("DNS-SD browse failed: " + errorCode));
                }

                @Override
                public void onStopDiscoveryFailed(String serviceType, int errorCode) {
                }

                @Override
                public void onDiscoveryStarted(String serviceType) {
                }

                @Override
                public void onDiscoveryStopped(String serviceType) {
                }

                @Override
                public void onServiceFound(NsdServiceInfo info) {
                    emitter.onNext(new BonjourService(false, info.getServiceName(), regType, domain, Collections.emptyMap()));
                }

                @Override
                public void onServiceLost(NsdServiceInfo info) {
                    emitter.onNext(new BonjourService(true, info.getServiceName(), regType, domain, Collections.emptyMap()));
                }
            };
            nsd.discoverServices(regType, NsdManager.PROTOCOL_DNS_SD, listener);
            emitter.setCancellable(() -> {
                try {
                    nsd.stopServiceDiscovery(listener);
                } catch (IllegalArgumentException alreadyStopped) {
                    // a failed start leaves nothing to stop
                }
            });
        }, BackpressureStrategy.BUFFER);
    }

    @Override
    public FlowableTransformer<BonjourService, BonjourService> resolve() {
        // NsdManager resolves one service at a time, hence concatMap.
        return upstream -> upstream.concatMap(service -> service.isLost() ? Flowable.just(service)
                : Flowable.<BonjourService>create(emitter -> {
                    NsdServiceInfo info = new NsdServiceInfo();
                    info.setServiceName(service.getServiceName());
                    info.setServiceType(service.getRegType());
                    nsd().resolveService(info, new NsdManager.ResolveListener() {
                        @Override
                        public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
                            emitter.onComplete();
                        }

                        @Override
                        public void onServiceResolved(NsdServiceInfo resolved) {
                            Map<String, String> txt = new HashMap<>();
                            for (Map.Entry<String, byte[]> e : resolved.getAttributes().entrySet()) {
                                txt.put(e.getKey(), e.getValue() == null ? "" : new String(e.getValue(), StandardCharsets.UTF_8));
                            }
                            emitter.onNext(new BonjourService(false, service.getServiceName(), service.getRegType(), service.getDomain(), txt));
                            emitter.onComplete();
                        }
                    });
                }, BackpressureStrategy.BUFFER));
    }
}
