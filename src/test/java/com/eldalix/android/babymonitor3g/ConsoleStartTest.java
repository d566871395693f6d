package com.eldalix.android.babymonitor3g;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import host.Console;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/**
 * The start through the console: a fresh phone shows the pairing wizard over the main screen, so the console taps
 * what is on top (the main screen's buttons under the wizard can't be tapped); a tap opens the next step, back returns.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class ConsoleStartTest {

    @Test
    public void aTapOpensTheNextScreenAndBackReturns() throws Exception {
        Console phone = new Console();
        phone.boot();
        for (int i = 0; i < 60 && !shows(phone, "buttonWelcomeNext"); i++) phone.settle(Duration.ofMillis(500));
        assertTrue(phone.find("txtWelcomeTitle").isShown());
        assertThrows(IllegalArgumentException.class, () -> phone.find("btnParentStation"));

        phone.execute("tap buttonWelcomeNext");
        phone.settle(Duration.ofSeconds(1));
        assertTrue(phone.find("buttonPairWithCode").isShown());
        assertThrows(IllegalArgumentException.class, () -> phone.find("buttonWelcomeNext"));

        phone.execute("back");
        phone.settle(Duration.ofSeconds(1));
        assertThrows(IllegalArgumentException.class, () -> phone.find("buttonPairWithCode"));
        assertTrue(phone.find("buttonWelcomeNext").isShown());
    }

    private static boolean shows(Console phone, String id) {
        try {
            return phone.find(id).isShown();
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
