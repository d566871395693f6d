/*
 * Groups the client-side XMPP pieces (connection, roster and push notifications) and owns the
 * user's current presence. setPresence forwards the status string and optional payload to the
 * platform layer, notifies presence listeners, then stores the value that getPresence returns.
 * When the roster reports a refresh, the client re-sends its current presence and marks the
 * connection CONNECTED, which is what fires the connection's success listeners.
 */
package com.eldalix.ttm.backend.app.tasks.applifestyle;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.app.configuration.PlatformClasses;
import com.eldalix.ttm.backend.app.tasks.pushnotifications.XmppPushNotifications;
import com.eldalix.ttm.backend.app.tasks.xmpp.Presence;
import com.eldalix.ttm.backend.app.tasks.xmpp.Roster;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.utils.listeners.MulticastListener;

import java.util.logging.Level;
import java.util.logging.Logger;

public class XmppClient implements ManualRelease {

    public static final Logger logger = TMLog.getLogger(XmppClient.class, Level.INFO);
    public final MulticastListener<PresenceChangeListener> presenceListeners = new MulticastListener<>();
    public XmppConnection connection;
    public Roster roster;
    public final XmppConnectionPlatformInbound platformInbound;
    /**
     * Starts as Presence.createNotChosen() until setPresence is first called.
     */
    private Presence presence;
    public XmppPushNotifications pushNotifications;

    public interface PresenceChangeListener {
        void onPresenceChanged(Presence presence);
    }

    public XmppClient() {
        this.platformInbound = PlatformClasses.getInstance().xmppConnectionPlatformInbound;
        connection = new XmppConnection();
        pushNotifications = new XmppPushNotifications(this);
        presence = Presence.createNotChosen();
        roster = new Roster(new Roster.RosterToXmppInbound() {

            @Override
            public void onRefresh() {
                // Re-applying the stored presence pushes it to the platform again after each
                // roster refresh.
                setPresence(getPresence());
                connection.setState(XmppConnection.XmppConnectionState.CONNECTED);
            }
        });
    }


    @ObjectiveCName("setPresence:")
    public void setPresence(Presence presence) {
        logger.fine("Setting presence: " + presence);

        String strPresence = presence.status.strPresence;
        String payload = null;
        // The same fixed priority is sent with every presence; callers cannot choose it.
        int priority = 99;
        // A null payload reaches the platform as null, not as a string.
        if (presence.payload != null) {
            payload = presence.payload.toString();
        }

        platformInbound.setStringPresenceStatus(strPresence, payload, priority);

        presenceListeners.forEachListener((l) -> l.onPresenceChanged(presence));

        // Stored after the listeners run, so a listener calling getPresence still gets the
        // previous presence.
        this.presence = presence;
    }

    public Presence getPresence() {
        logger.fine("Getting presence: " + presence);
        return presence;
    }
}
