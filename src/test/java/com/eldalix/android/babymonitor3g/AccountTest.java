package com.eldalix.android.babymonitor3g;

import static org.junit.Assert.assertTrue;

import host.Console;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/**
 * Settings/account: Settings, My account shows the account's state: a free account (no family, no subscription) and its
 * free time; log out returns to the wizard, where a password reset for an unknown e-mail says so.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class AccountTest {

    @Test
    public void accountShowsFamilyFreeTimeAndSubscriptionLogsOutAndRefusesAnUnknownReset() throws Exception {
        Console phone = new Console();
        phone.boot();
        String email = Screens.logInToAFamilyWithAnotherDevice(phone);
        phone.execute("tap Menu");
        for (String item : new String[] {"Settings", "My account"}) Screens.tap(phone, item);
        phone.settle(java.time.Duration.ofSeconds(2));
        assertTrue(Screens.shows(phone, "Free account") && Screens.shows(phone, "Free time left: 2 hours"));

        // Log out: the wizard shows again; there, a reset for an unknown e-mail says it is not valid.
        Screens.tap(phone, "Log out");
        phone.execute("tap button1");
        Screens.awaitDialog(phone, phone.current().getString(R.string.fragment_wizard_welcome_btnloginwithfamilyaccount));
        phone.execute("tap btnLoginWithFamilyAccount");
        phone.execute("tap btnForgotPasswordFamilyAccount");
        phone.execute("type textInput unknown-" + email);
        phone.execute("tap btnOk");
        Screens.awaitDialog(phone, phone.current().getString(R.string.invalid_email_title));
    }
}
