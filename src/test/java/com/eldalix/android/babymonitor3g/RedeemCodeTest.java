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

/** Premium, Enter promo code: the server (no licence server here) turns the code down, and the account stays free. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class RedeemCodeTest {

    @Test
    public void aPromoCodeIsTurnedDown() throws Exception {
        Console phone = new Console();
        phone.boot();
        Screens.logInToAFamilyWithAnotherDevice(phone);
        Screens.tap(phone, "Upgrade to Premium");
        phone.execute("tap action_more");
        Screens.tap(phone, "Enter promo code");
        phone.execute("type textInput no-such-code");
        phone.execute("tap btnOk");
        phone.settle(Duration.ofSeconds(3));
        assertTrue(Screens.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "This promo code is not valid."));
        assertFalse(CloudAccount.isSubscribed());
    }
}
