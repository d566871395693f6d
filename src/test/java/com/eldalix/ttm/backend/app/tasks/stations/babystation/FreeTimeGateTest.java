package com.eldalix.ttm.backend.app.tasks.stations.babystation;

import static org.junit.Assert.assertArrayEquals;

import android.app.Application;

import com.eldalix.android.babymonitor3g.MyApp;
import com.eldalix.android.babymonitor3g.core.network.HttpImplementation;
import com.eldalix.android.babymonitor3g.core.network.NetworkStatusMonitor;
import com.eldalix.android.babymonitor3g.core.xmpp.AndroidXmppConnection;
import com.eldalix.android.babymonitor3g.core.AndroidAppFocusImpl;
import com.eldalix.ttm.backend.app.TTMonitorApp;
import com.eldalix.ttm.backend.app.configuration.PlatformClasses;
import com.eldalix.ttm.backend.core.db.OpenHelperCreator;
import com.eldalix.ttm.backend.core.network.parseapi.ParseCurrentUser;
import com.eldalix.ttm.backend.core.network.parseapi.ParseSingleton;
import com.eldalix.ttm.backend.database.model.DbUserSubscription;
import com.yahoo.squidb.android.SQLiteOpenHelperWrapper;
import com.yahoo.squidb.data.ISQLiteOpenHelper;
import com.yahoo.squidb.data.SquidDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * BabyStation's start path asks FreeTimeCounter.start and answers SRPC_NO_FREE_TIME when the counter
 * started, monitoring is not premium and no free time remains.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class FreeTimeGateTest {

    @Before
    public void logInWithoutFreeTime() {
        OpenHelperCreator.setInstance(new OpenHelperCreator() {
            @Override
            public ISQLiteOpenHelper createOpenHelper(String name, SquidDatabase.OpenHelperDelegate delegate, int version) {
                return new SQLiteOpenHelperWrapper(RuntimeEnvironment.getApplication(), name, delegate, version);
            }
        });
        // As MyApp sets them up: the account registers on the comm bus, which starts the app session.
        MyApp.appContext = RuntimeEnvironment.getApplication();
        PlatformClasses.getInstance().httpClientClass = HttpImplementation.class;
        PlatformClasses.getInstance().networkStatusMonitor = new NetworkStatusMonitor();
        AndroidXmppConnection xmpp = new AndroidXmppConnection();
        PlatformClasses.getInstance().xmppConnectionPlatformInbound = xmpp;
        PlatformClasses.getInstance().rosterPlatformInbound = xmpp.getRoster();
        PlatformClasses.getInstance().communicationPluginInbound = xmpp;
        PlatformClasses.getInstance().appFocusPlatformClass = AndroidAppFocusImpl.class;
        TTMonitorApp.getInstance().userDefaults.putValue("currentUser", "{\"sessionId\":\"s\",\"userObject\":{\"freeTime\":0}}", false);
        ParseSingleton.getInstance().currentUser = new ParseCurrentUser();
    }

    /** remaining free time, premium, started, as BabyStation.handleStartRpc receives them */
    private static Object[] start() {
        Object[] got = new Object[3];
        new FreeTimeCounter().start((remaining, premium, started) -> {
            got[0] = remaining;
            got[1] = premium;
            got[2] = started;
        });
        return got;
    }

    @Test
    public void noFreeTimeAndNoSubscriptionIsRefused() {
        assertArrayEquals(new Object[]{0L, false, true}, start());
    }

    @Test
    public void aSubscriptionMakesMonitoringPremium() {
        DbUserSubscription subscription = new DbUserSubscription();
        subscription.set(DbUserSubscription.expirationDate, System.currentTimeMillis() + 86400000L);
        TTMonitorApp.getInstance().database.persist(subscription);
        assertArrayEquals(new Object[]{0L, true, true}, start());
    }
}
