package com.eldalix.android.babymonitor3g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eldalix.ttm.backend.app.tasks.cloudaccount.CloudAccount;

import host.Console;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/** Free time: this phone monitors the family's baby station (a second phone); when it stops, the baby station has the time charged on the server, and this phone, syncing the account, sees the lowered free time. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class FreeTimeTest {
    private static final long FREE_TIME = 2 * 3600 * 1000;

    @Test
    public void monitoringLowersTheFamilysFreeTimeOnTheServerAndAnotherPhoneSeesIt() throws Exception {
        try (Screens.SecondPhone baby = new Screens.SecondPhone()) {
            Console phone = new Console();
            Screens.connectToABabyStation(phone, baby);
            assertEquals(FREE_TIME, CloudAccount.getLoggedInAccount().getFreeTime());
            phone.execute("tap btnStop");
            Screens.await(phone, "Connect");
            // This phone's free time is only ever the server's: it changes when the account sync fetches it.
            for (int i = 0; i < 40 && CloudAccount.getLoggedInAccount().getFreeTime() == FREE_TIME; i++) phone.settle(Duration.ofMillis(500));
            long freeTime = CloudAccount.getLoggedInAccount().getFreeTime();
            assertTrue(freeTime + " ms left", freeTime > FREE_TIME - 5 * 60 * 1000 && freeTime < FREE_TIME - 5000);
        }
    }
}
