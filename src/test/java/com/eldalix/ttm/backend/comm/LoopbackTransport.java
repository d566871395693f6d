package com.eldalix.ttm.backend.comm;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.eldalix.android.babymonitor3g.MyApp;
import com.eldalix.android.babymonitor3g.core.AndroidAppFocusImpl;
import com.eldalix.android.babymonitor3g.core.network.HttpImplementation;
import com.eldalix.android.babymonitor3g.core.network.NetworkStatusMonitor;
import com.eldalix.android.babymonitor3g.core.xmpp.AndroidXmppConnection;
import com.eldalix.ttm.backend.app.TTMonitorApp;
import com.eldalix.ttm.backend.app.configuration.DogMonitorDockerConfiguration;
import com.eldalix.ttm.backend.app.configuration.PlatformClasses;
import com.eldalix.ttm.backend.app.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.app.tasks.pairing.pairinggroups.PairingGroup;
import com.eldalix.ttm.backend.app.tasks.xmpp.XmppDevice;
import com.eldalix.ttm.backend.comm.communicationhub.CommunicationPluginInbound;
import com.eldalix.ttm.backend.comm.communicationhub.CommunicationPluginOutbound;
import com.eldalix.ttm.backend.comm.core.utils.Jid;
import com.eldalix.ttm.backend.comm.messages.ChannelName;
import com.eldalix.ttm.backend.core.db.OpenHelperCreator;
import com.yahoo.squidb.android.SQLiteOpenHelperWrapper;
import com.yahoo.squidb.data.ISQLiteOpenHelper;
import com.yahoo.squidb.data.SquidDatabase;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import pb.PbComm;

/**
 * The comm hub's transport looped back in-process between two paired devices, A and B: an envelope
 * sent to one arrives (as bytes, parsed again) from the other. Platform classes set as MyApp sets them.
 */
public class LoopbackTransport implements CommunicationPluginInbound {
    public static Jid a, b;
    private CommunicationPluginOutbound outbound;

    public static void install() {
        OpenHelperCreator.setInstance(new OpenHelperCreator() {
            @Override
            public ISQLiteOpenHelper createOpenHelper(String name, SquidDatabase.OpenHelperDelegate delegate, int version) {
                return new SQLiteOpenHelperWrapper(RuntimeEnvironment.getApplication(), name, delegate, version);
            }
        });
        MyApp.appContext = RuntimeEnvironment.getApplication();
        TTMonitorApp.getInstance().monitorConfiguration = new DogMonitorDockerConfiguration();
        PlatformClasses platform = PlatformClasses.getInstance();
        platform.httpClientClass = HttpImplementation.class;
        platform.networkStatusMonitor = new NetworkStatusMonitor();
        AndroidXmppConnection xmpp = new AndroidXmppConnection();
        platform.xmppConnectionPlatformInbound = xmpp;
        platform.rosterPlatformInbound = xmpp.getRoster();
        platform.communicationPluginInbound = new LoopbackTransport();
        platform.appFocusPlatformClass = AndroidAppFocusImpl.class;
        a = Jid.fromUsername("parent__5");
        b = Jid.fromUsername("baby__5");
        AppSession.getInstance().getRoster().devices.add(new XmppDevice("A", a, PairingGroup.others, false));
        AppSession.getInstance().getRoster().devices.add(new XmppDevice("B", b, PairingGroup.others, false));
    }

    /** lets the main looper and the comm threads run until done (at most 10 s) */
    public static boolean await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return done.getAsBoolean();
    }

    @Override
    public void setOutbound(CommunicationPluginOutbound outbound) {
        this.outbound = outbound;
    }

    @Override
    public void sendTo(Jid to, PbComm.Envelope envelope, ChannelName channelName) {
        try {
            outbound.receivedFrom(to.equals(a) ? b : a, PbComm.Envelope.parseFrom(envelope.toByteArray()), channelName);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean isAvailable() {
        return true;
    }
}
