/*
 * Base for one transport channel. It pairs an inbound object supplied by the platform with an
 * outbound callback built in the constructor, so envelopes arriving from the transport reach the
 * registered listeners, tagged with the plugin that carried them. The callback also keeps a set of
 * JIDs the transport reported as unreachable. It drops a JID from that set as soon as anything
 * arrives from it. Availability is read from the inbound object, and subclasses decide through
 * accepts which JIDs they handle.
 */
package com.eldalix.ttm.backend.comm.communicationhub;

import com.eldalix.ttm.backend.comm.core.utils.Jid;
import com.eldalix.ttm.backend.comm.messages.ChannelName;
import com.eldalix.ttm.backend.comm.messages.TransportMethod;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.utils.listeners.CurrentThreadListener;
import com.eldalix.ttm.backend.core.utils.listeners.SafeListener;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import pb.PbComm;

public abstract class CommunicationPlugin implements ManualRelease {
    public static final Logger LOG = TMLog.getLogger(CommunicationPlugin.class, Level.INFO);

    /**
     * Backed by a ConcurrentHashMap, so the outbound callbacks can add and remove entries while
     * other code reads the set, without extra locking.
     */
    public Set<Jid> undeliverableJids = Collections.newSetFromMap(new ConcurrentHashMap<Jid, Boolean>());

    public CurrentThreadListener<CommuncationPluginListener> listeners = new CurrentThreadListener<>();

    public CommunicationPluginInbound inbound;

    /**
     * Friendly name
     */
    public final @Nonnull String label;


    /**
     * Means of transport supported
     */
    public final @Nonnull TransportMethod transportMethod;

    /**
     * If can be used for multicast.
     */
    public final boolean isMulticast;

    /**
     * JID this plugin relates to, may be null
     */
    public final @Nullable Jid remoteJid;


    public CommunicationPlugin(@Nonnull TransportMethod transportMethod, boolean isMulticast, @Nullable Jid remoteJid, @Nonnull String label, @Nonnull CommunicationPluginInbound inbound) {
        this.inbound = inbound;
        // The field initializers for undeliverableJids and listeners have already run at this
        // point, so the callback can use them even if the inbound calls it at once. The label,
        // transportMethod, isMulticast and remoteJid fields are still unset until the assignments
        // below.
        inbound.setOutbound(new CommunicationPluginOutbound() {

            @Override
            public void receivedFrom(@Nonnull Jid jid, @Nonnull PbComm.Envelope envelope, ChannelName name) {
                // Any envelope from a JID shows it is reachable again, so its undeliverable mark
                // is cleared before listeners hear about the envelope.
                if (undeliverableJids.contains(jid)) {
                    undeliverableJids.remove(jid);
                }
                LOG.fine("from: " + jid + " through: " + CommunicationPlugin.this.getClass().getName() + "\n" + envelope);
                listeners.notifyListeners(listener -> listener.onEnvelopeReceived(jid, envelope,name, CommunicationPlugin.this), false);
            }

            @Override
            public void undeliverableDevice(@Nonnull Jid jid) {
                undeliverableJids.add(jid);
            }
        });
        this.label = label;
        this.transportMethod = transportMethod;
        this.isMulticast = isMulticast;
        this.remoteJid = remoteJid;
    }

    public void removeListener(CommuncationPluginListener listener) {
        SafeListener safeListener = listeners;
        if (safeListener.weak) {
            safeListener.listener = null;
        } else {
            safeListener.listener = null;
        }
    }

    /**
     * Delegates to the inbound object; toString calls this too, so printing a plugin queries the
     * transport.
     */
    public boolean isAvailable() {
        return inbound.isAvailable();
    }

    @Override
    public String toString() {
        return "CommunicationPlugin{" +
                "transportMethod=" + transportMethod +
                ", isMulticast=" + isMulticast +
                ", remoteJid='" + remoteJid + '\'' +
                ", label='" + label + '\'' +
                ", isAvailable=" + isAvailable() +
                '}';
    }

    /**
     * Decides whether this plugin handles the given JID; each subclass supplies its own rule.
     */
    public abstract boolean accepts(@Nonnull Jid jid);
}
