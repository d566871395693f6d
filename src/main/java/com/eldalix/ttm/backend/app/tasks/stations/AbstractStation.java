package com.eldalix.ttm.backend.app.tasks.stations;

import com.google.common.eventbus.Subscribe;
import com.eldalix.ttm.backend.app.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.app.tasks.applifestyle.XmppClient;
import com.eldalix.ttm.backend.app.tasks.stations.p2.directchannel.VideoProcessor;
import com.eldalix.ttm.backend.app.tasks.xmpp.Roster;
import com.eldalix.ttm.backend.comm.MonitorComm;
import com.eldalix.ttm.backend.comm.messages.AbstractItem;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.TMLog;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

/**
 * Manages Connected Sessions, and act as Facade that manages its connectedSession
 * T is the type of the Session Object.
 */
public abstract class AbstractStation<T extends AbstractConnectedSession> implements ManualRelease {

    public static final Logger logger = TMLog.getLogger(AbstractStation.class, Level.INFO);

    public final ArrayList<T> connectedSessions = new ArrayList<>();

    public final XmppClient xmppClient;
    public VideoProcessor videoProcessor;

    {
        xmppClient = AppSession.getInstance().xmppClient;
    }

    {
        final Roster roster = AppSession.getInstance().getRoster();


        videoProcessor = new VideoProcessor() {
            @Override
            public void processVideoFrame(@Nonnull Object videoType, @Nonnull Object data) {
                // Each frame goes to the direct channel of every session in a snapshot of the
                // list.
                AbstractStation.this.forEachSession(c -> c.directChannel.videoProcessor.processVideoFrame(videoType, data));
            }
        };

        logger.fine("Registering public bus to ..." + this);


        // The station is subscribed to the global bus from construction until release().
        MonitorComm.getEventBus().register(this);
    }

    @Subscribe
    private void processForConnectedStationsMessages(AbstractItem item) {
        forEachSession(c -> {
            if (c.remoteJid.equals(item.getFrom())) {
                c.eventBus.post(item);
            }
        });
    }

    public void addSession(T session) {
        session.onStart();
        boolean firstEntry = false;
        synchronized (connectedSessions) {
            // The check and the add share one lock, so only one caller sees the list go from empty
            // to non-empty.
            firstEntry = connectedSessions.size() == 0;
            connectedSessions.add(session);
        }
        if (firstEntry)
            onSessionsStarted();

        onSessionsChanged(getSessions());
    }

    public void removeSession(T session) {
        synchronized (connectedSessions) {
            // Removing a session that is not listed changes nothing, but onStop and release still
            // run for it.
            connectedSessions.remove(session);
        }

        onSessionsChanged(getSessions());
        session.onStop();
        session.release();

        if (connectedSessions.size() == 0) {
            onSessionsEmpty();
        }
    }

    // safely return the connected sessions
    public ArrayList<T> getSessions() {
        // A shallow copy: the list is new, but the sessions are shared.
        synchronized (connectedSessions) {
            //noinspection unchecked
            return (ArrayList<T>) connectedSessions.clone();
        }
    }

    public void release() {
        MonitorComm.getEventBus().unregister(this);
        // Iterates over a copy, so removeSession can change the list during the loop; each session
        // is stopped, released and reported.
        forEachSession(this::removeSession);
        connectedSessions.clear();
        videoProcessor = null;
    }

    public void onSessionsChanged(ArrayList<T> allSessions) {

    }

    public void onSessionsStarted() {

    }

    public void onSessionsEmpty() {

    }

    /**
     * Callbacks run without the lock held, so they may add or remove sessions.
     */
    public void forEachSession(EachConnectedCallback<T> callback) {
        ArrayList<T> sessionsCopy = getSessions();
        for (T c : sessionsCopy) {
            callback.accept(c);
        }
    }

    public final void forEachSessionInState(AbstractConnectedSession.ConnectionState state, EachConnectedCallback<T> callback) {
        for (T c : getSessions()) {
            if (c.connectionState == state) {
                callback.accept(c);
            }
        }
    }

    public interface EachConnectedCallback<T> {
        void accept(T object);
    }

}
