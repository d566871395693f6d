package com.eldalix.android.babymonitor3g;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eldalix.ttm.backend.app.TTMonitorApp;
import com.eldalix.ttm.backend.app.tasks.cloudaccount.CloudAccount;

import host.Console;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/** Premium, Enter promo code: the server turns down an unknown code; a code stored on the server (as its operator would) makes the account premium. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class RedeemCodeTest {

    @Test
    public void anUnknownCodeIsTurnedDownAndAStoredCodeMakesTheAccountPremium() throws Exception {
        Console phone = new Console();
        phone.boot();
        Screens.logInToAFamilyWithAnotherDevice(phone);
        Screens.tap(phone, "Upgrade to Premium");
        redeem(phone, "no-such-code");
        assertTrue(Screens.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "This promo code is not valid."));
        assertFalse(CloudAccount.isSubscribed());
        phone.execute("tap btnOk");

        String code = "promo-" + UUID.randomUUID();
        storePromoCode(code);
        redeem(phone, code);
        assertTrue(Screens.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Premium is active until"));
        assertTrue(CloudAccount.isSubscribed());
    }

    private static void redeem(Console phone, String code) throws Exception {
        phone.execute("tap action_more");
        Screens.tap(phone, "Enter promo code");
        phone.execute("type textInput " + code);
        phone.execute("tap btnOk");
        phone.settle(Duration.ofSeconds(3));
    }

    /** Promo codes come from the server's operator: stored with the master key, as the server's README says. */
    private static void storePromoCode(String code) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(TTMonitorApp.getInstance().monitorConfiguration.parseServerUrl + "/classes/PromoCode").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json");
        http.setRequestProperty("X-Parse-Application-Id", TTMonitorApp.getInstance().monitorConfiguration.parseApplicationId);
        http.setRequestProperty("X-Parse-Master-Key", System.getenv().getOrDefault("PARSE_MASTER_KEY", "monitor-master"));
        try (OutputStream out = http.getOutputStream()) {
            out.write(("{\"code\":\"" + code + "\",\"days\":30}").getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(http.getResponseCode() < 300);
    }
}
