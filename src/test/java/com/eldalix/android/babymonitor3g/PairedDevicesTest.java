package com.eldalix.android.babymonitor3g;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eldalix.ttm.backend.app.tasks.applifestyle.AppSession;

import host.Console;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/** Paired devices: Settings, Paired devices lists the family's other device; removing it (with the family's password) takes it out of the family. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class PairedDevicesTest {

    @Test
    public void theFamilysOtherDeviceIsListedAndRemoved() throws Exception {
        Console phone = new Console();
        phone.boot();
        Screens.logInToAFamilyWithAnotherDevice(phone);
        phone.execute("tap Menu");
        for (String item : new String[] {"Settings", "Paired devices"}) Screens.tap(phone, item);
        Screens.await(phone, "Tablet");
        phone.execute("tap btnMore");
        phone.execute("tap Delete");
        phone.execute("type textInput secret1");
        phone.execute("tap btnOk");
        for (int i = 0; i < 20 && Screens.shows(phone, "Tablet"); i++) phone.settle(Duration.ofMillis(500));
        assertFalse(Screens.shows(phone, "Tablet"));
        assertTrue(AppSession.getInstance().getRoster().devices.isEmpty());
    }
}
