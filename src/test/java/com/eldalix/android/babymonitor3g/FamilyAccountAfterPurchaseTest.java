package com.eldalix.android.babymonitor3g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.eldalix.android.babymonitor3g.core.purchases.PurchaseFlow;
import com.eldalix.ttm.backend.app.tasks.cloudaccount.CloudAccount;
import com.eldalix.ttm.backend.core.network.parseapi.ParseCurrentUser;

import host.Console;

import java.time.Duration;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/** Behind the purchase check: the after-purchase screens, opened on the main screen as the purchase flow opens them after a verified purchase, create a family account (e-mail, password, family name) on the server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class FamilyAccountAfterPurchaseTest {

    @Test
    public void theAfterPurchaseScreensCreateAFamilyAccount() throws Exception {
        Console phone = new Console();
        phone.boot();
        Screens.logInToAFamilyWithAnotherDevice(phone);
        Screens.await(phone, "Upgrade to Premium");
        Fragment main = ((FragmentActivity) phone.current()).getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getChildFragmentManager().getFragments().get(0);
        PurchaseFlow flow = new PurchaseFlow();
        flow.addPurchaseScreen(main);
        flow.startFlowAfterRedeemCode(true);
        phone.settle(Duration.ofSeconds(1));

        phone.execute("tap buttonThankYouContinue");
        phone.execute("tap btnSetUpFamilyAccount");
        String email = "new-family-" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        phone.execute("type etEmailAddress " + email);
        phone.execute("type etPassword secret2");
        phone.execute("type etNewFamilyName Novak");
        phone.execute("tap button");
        phone.settle(Duration.ofSeconds(5));
        assertEquals(email, ParseCurrentUser.getCurrentUser().data.get("email"));
        assertEquals("Novak", CloudAccount.getLoggedInAccount().getFamilyName());
    }
}
