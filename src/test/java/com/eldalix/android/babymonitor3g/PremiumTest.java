package com.eldalix.android.babymonitor3g;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eldalix.ttm.backend.app.tasks.cloudaccount.CloudAccount;

import host.Console;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/** Premium: the upgrade button shows the offers the Parse server lists, and buying one ends unpaid (no store here). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class PremiumTest {

    @Test
    public void premiumShowsTheOffersAndAPurchaseEndsUnpaid() throws Exception {
        Console phone = new Console();
        phone.boot();
        Screens.logInToAFamilyWithAnotherDevice(phone);
        Screens.tap(phone, "Upgrade to Premium");
        assertTrue(Screens.shows(phone, "1 month free"));
        Screens.tap(phone, "1 week free");
        phone.settle(Duration.ofSeconds(1));
        assertTrue(Screens.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "The store reported an error"));
        assertFalse(CloudAccount.isSubscribed());
    }
}
