package com.eldalix.android.babymonitor3g;

import static org.junit.Assert.assertTrue;

import host.Console;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/** The premium gate, on a phone that has not opened the offers since it started: Baby station on a family with no free time left offers premium with its trial (the offers loaded at the start, before the phone had a session). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class PremiumGateTest {

    @Test
    public void babyStationWithNoFreeTimeLeftOffersPremium() throws Exception {
        Console phone = new Console();
        phone.boot();
        Screens.logInToFamily(phone, Screens.signUpAFamilyWithAnotherDevice(2 * 3600 * 1000));
        Screens.await(phone, "Baby station");
        phone.execute("tap btnBabyStation");
        phone.settle(Duration.ofSeconds(1));
        assertTrue(Screens.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), phone.current().getString(R.string.purchase_dialog_with_trial_title)));
    }
}
