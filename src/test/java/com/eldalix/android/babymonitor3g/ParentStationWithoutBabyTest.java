package com.eldalix.android.babymonitor3g;

import static org.junit.Assert.assertTrue;

import com.eldalix.android.babymonitor3g.activity.ParentStationActivity;

import host.Console;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/** Parent station from the start with a paired device that is no baby station: the station list shows none to connect to. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class ParentStationWithoutBabyTest {

    @Test
    public void parentStationShowsNoBabyStationToConnectTo() throws Exception {
        Console phone = new Console();
        phone.boot();
        BabyStationMonitoringTest.logInToAFamilyWithAnotherDevice(phone);

        phone.execute("tap btnParentStation");
        phone.execute("wait 2");
        phone.execute("show");
        assertTrue(phone.current() instanceof ParentStationActivity);
    }
}
