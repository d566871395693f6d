package host;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNsdManager;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

/**
 * The host's network service discovery: on a phone, NsdManager registers, discovers, resolves and unregisters DNS-SD
 * services on the phone's network. Robolectric's keeps them in the process and never finds one, so this one hands the
 * work to jmdns, multicast DNS on this machine's loopback (no packet leaves the machine; every start is a phone on that
 * network). Callbacks come on one background thread, as Android's do; a process that ends unregisters its services.
 */
@Implements(NsdManager.class)
public class MdnsNsdManager extends ShadowNsdManager {

    private static JmDNS mdns;
    private static final ExecutorService callbacks = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "NsdManager");
        thread.setDaemon(true);
        return thread;
    });

    private final Map<NsdManager.RegistrationListener, ServiceInfo> registered = new ConcurrentHashMap<>();
    private final Map<NsdManager.DiscoveryListener, Browse> discoveries = new ConcurrentHashMap<>();

    /** This phone's responder, started on first use. */
    private static synchronized JmDNS mdns() throws IOException {
        if (mdns == null) {
            JmDNS started = JmDNS.create(InetAddress.getLoopbackAddress(), "phone-" + ProcessHandle.current().pid());
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                try {
                    started.close();
                } catch (IOException e) {
                    // the process ends anyway
                }
            }));
            mdns = started;
        }
        return mdns;
    }

    @Implementation
    @Override
    protected void registerService(NsdServiceInfo info, int protocolType, NsdManager.RegistrationListener listener) {
        ServiceInfo service = ServiceInfo.create(mdnsType(info.getServiceType()), info.getServiceName(), info.getPort(), 0, 0, info.getAttributes());
        if (registered.putIfAbsent(listener, service) != null) throw new IllegalArgumentException("listener already in use");
        callbacks.execute(() -> {
            try {
                mdns().registerService(service);
                listener.onServiceRegistered(nsdInfo(service));
            } catch (IOException e) {
                registered.remove(listener);
                listener.onRegistrationFailed(info, NsdManager.FAILURE_INTERNAL_ERROR);
            }
        });
    }

    @Implementation
    @Override
    protected void unregisterService(NsdManager.RegistrationListener listener) {
        ServiceInfo service = registered.remove(listener);
        if (service == null) throw new IllegalArgumentException("listener not registered");
        callbacks.execute(() -> {
            mdns.unregisterService(service);
            listener.onServiceUnregistered(nsdInfo(service));
        });
    }

    @Implementation
    @Override
    protected void discoverServices(String serviceType, int protocolType, NsdManager.DiscoveryListener listener) {
        Browse browse = new Browse(serviceType, listener);
        if (discoveries.putIfAbsent(listener, browse) != null) throw new IllegalArgumentException("listener already in use");
        callbacks.execute(() -> {
            try {
                mdns().addServiceListener(mdnsType(serviceType), browse);
                listener.onDiscoveryStarted(serviceType);
            } catch (IOException e) {
                discoveries.remove(listener);
                listener.onStartDiscoveryFailed(serviceType, NsdManager.FAILURE_INTERNAL_ERROR);
            }
        });
    }

    @Implementation
    @Override
    protected void stopServiceDiscovery(NsdManager.DiscoveryListener listener) {
        Browse browse = discoveries.remove(listener);
        if (browse == null) throw new IllegalArgumentException("listener not registered");
        callbacks.execute(() -> {
            mdns.removeServiceListener(mdnsType(browse.serviceType), browse);
            listener.onDiscoveryStopped(browse.serviceType);
        });
    }

    /**
     * Finds the service's address, port and TXT records; fails when it doesn't answer within a few seconds. jmdns counts
     * a service as resolved once its address is known, also while its TXT records (in the same answer) are still on
     * their way; so it is asked again until they have come, as Android waits for them.
     */
    @Implementation
    @Override
    protected void resolveService(NsdServiceInfo info, NsdManager.ResolveListener listener) {
        callbacks.execute(() -> {
            ServiceInfo service = null;
            long end = System.currentTimeMillis() + 5000;
            try {
                do {
                    service = mdns().getServiceInfo(mdnsType(info.getServiceType()), info.getServiceName(), Math.max(1, end - System.currentTimeMillis()));
                } while (service != null && !service.getPropertyNames().hasMoreElements() && System.currentTimeMillis() < end && pause());
            } catch (IOException e) {
                // reported as a failure below
            }
            if (service == null) listener.onResolveFailed(info, NsdManager.FAILURE_INTERNAL_ERROR);
            else listener.onServiceResolved(nsdInfo(service));
        });
    }

    private static boolean pause() {
        try {
            Thread.sleep(50);
            return true;
        } catch (InterruptedException e) {
            return false;
        }
    }

    /** One discovery: what jmdns finds or loses of the type goes to the app's listener. */
    private static final class Browse implements ServiceListener {
        final String serviceType;
        final NsdManager.DiscoveryListener listener;

        Browse(String serviceType, NsdManager.DiscoveryListener listener) {
            this.serviceType = serviceType;
            this.listener = listener;
        }

        /** The TXT records last seen of each found service, by name. */
        final Map<String, byte[]> records = new ConcurrentHashMap<>();

        @Override
        public void serviceAdded(ServiceEvent event) {
            callbacks.execute(() -> listener.onServiceFound(nsdInfo(event.getInfo())));
        }

        @Override
        public void serviceRemoved(ServiceEvent event) {
            records.remove(event.getName());
            callbacks.execute(() -> listener.onServiceLost(nsdInfo(event.getInfo())));
        }

        /**
         * A service registered again at once with other TXT records (the app re-registers when they change): jmdns
         * only updates it, Android hears the goodbye and the new announcement, so the service is lost and found again.
         */
        @Override
        public void serviceResolved(ServiceEvent event) {
            if (!event.getInfo().getPropertyNames().hasMoreElements()) return;
            byte[] before = records.put(event.getName(), event.getInfo().getTextBytes());
            if (before != null && !Arrays.equals(before, event.getInfo().getTextBytes())) {
                callbacks.execute(() -> {
                    listener.onServiceLost(nsdInfo(event.getInfo()));
                    listener.onServiceFound(nsdInfo(event.getInfo()));
                });
            }
        }
    }

    /** "_x._tcp" or "_x._tcp." (Android's form) as "_x._tcp.local." (multicast DNS's). */
    private static String mdnsType(String type) {
        return type.endsWith(".") ? type + "local." : type + ".local.";
    }

    private static NsdServiceInfo nsdInfo(ServiceInfo service) {
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName(service.getName());
        info.setServiceType(service.getType().replaceFirst("local\\.$", ""));
        info.setPort(service.getPort());
        if (service.getInetAddresses().length > 0) info.setHost(service.getInetAddresses()[0]);
        for (Enumeration<String> names = service.getPropertyNames(); names.hasMoreElements(); ) {
            String name = names.nextElement();
            byte[] value = service.getPropertyBytes(name);
            info.setAttribute(name, value == null ? null : new String(value, StandardCharsets.UTF_8));
        }
        return info;
    }
}
