package com.eldalix.android.babymonitor3g;

import static org.junit.Assert.assertTrue;

import host.Console;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/** Settings/account: Settings, My account shows the account's state: a free account (no family, no subscription) and its free time. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class AccountTest {

    @Test
    public void accountShowsFamilyFreeTimeAndSubscription() throws Exception {
        Console phone = new Console();
        phone.boot();
        Screens.logInToAFamilyWithAnotherDevice(phone);
        phone.execute("tap Menu");
        for (String item : new String[] {"Settings", "My account"}) Screens.tap(phone, item);
        phone.settle(java.time.Duration.ofSeconds(2));
        assertTrue(Screens.shows(phone, "Free account") && Screens.shows(phone, "Free time left: 2 hours"));
    }
}
