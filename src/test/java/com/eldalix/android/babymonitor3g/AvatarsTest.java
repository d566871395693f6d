package com.eldalix.android.babymonitor3g;

import static org.junit.Assert.assertTrue;

import host.Console;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/** Avatars: Settings, Profiles: a profile is added, renamed and deleted. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class AvatarsTest {

    @Test
    public void aProfileIsAddedRenamedAndDeleted() throws Exception {
        Console phone = new Console();
        phone.boot();
        Screens.logInToAFamilyWithAnotherDevice(phone);
        phone.execute("tap Menu");
        for (String item : new String[] {"Settings", "Profiles", "Add profile"}) Screens.tap(phone, item);
        phone.execute("type etName Rex");
        phone.execute("tap save");
        Screens.tap(phone, "Rex");
        phone.execute("type etName Max");
        phone.execute("tap save");
        Screens.tap(phone, "Max");
        phone.execute("tap btnDelete");
        phone.execute("tap button1");
        for (int i = 0; i < 20 && !Screens.shows(phone, "No profiles yet"); i++) phone.settle(Duration.ofMillis(500));
        assertTrue(Screens.shows(phone, "No profiles yet"));
    }
}
