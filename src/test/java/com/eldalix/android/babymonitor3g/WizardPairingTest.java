package com.eldalix.android.babymonitor3g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.eldalix.ttm.backend.app.tasks.pairing.PairedDevicesManager;

import host.Console;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/**
 * Two phones pair through the wizard and the local servers: this JVM is the phone that enters the code, a second start
 * (host.Console in its own JVM, driven on its standard input) shows the code, rejects the first request and confirms the
 * second, typed again on the code step; this phone then lists the other among its paired devices, and the other, on to
 * its main screen, Settings, Paired devices, lists this one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class WizardPairingTest {

    @Test
    public void aWrongCodeIsRefusedAndTheShownCodeTypedAgainAfterARejectionPairsBothPhones() throws Exception {
        try (Screens.SecondPhone other = new Screens.SecondPhone()) {
            Console phone = new Console();
            phone.boot();
            Screens.await(phone, () -> Screens.showsView(phone, "buttonWelcomeNext"));
            for (String step : new String[] {"tap buttonWelcomeNext", "tap buttonPairWithCode", "tap buttonEnterCode", "type etCode 000000000"}) {
                phone.execute(step);
            }
            Screens.await(phone, () -> Screens.showsView(phone, "alertTitle"));
            assertEquals(phone.current().getString(R.string.paring_wrong_code_title), ((TextView) phone.find("alertTitle")).getText().toString());
            phone.execute("back");

            other.send("wait 6", "tap buttonWelcomeNext", "tap action_manual_pairing", "wait 4");
            other.await(phone, "#pairingCode \"");
            Matcher code = Pattern.compile("#pairingCode \"([0-9 ]+)\"").matcher(other.screen);
            assertTrue(code.find());
            String shown = code.group(1).replace(" ", "");
            phone.execute("type etCode " + shown);
            Screens.await(phone, () -> Screens.showsView(phone, "tvYourDeviceIs"));

            // The other rejects the first request; the code step takes the code again.
            other.await(phone, "#btnOk \"Pair\"");
            other.send("tap btnCancel");
            Screens.awaitDialog(phone, "The other device rejected the pairing.");
            phone.execute("tap button1");
            Screens.await(phone, () -> Screens.showsView(phone, "etCode"));
            other.screen.setLength(0);
            phone.execute("type etCode " + shown);
            Screens.await(phone, () -> Screens.showsView(phone, "tvYourDeviceIs"));

            other.await(phone, "#btnOk \"Pair\"");
            other.send("tap btnOk");
            other.await(phone, "#txtPairedTitle");
            Screens.await(phone, () -> Screens.showsView(phone, "txtPairedTitle"));
            PairedDevicesManager paired = new PairedDevicesManager();
            Screens.await(phone, () -> paired.getDeviceGroups().get(0).devices.size() == 2);
            String name = paired.getDeviceGroups().get(0).devices.get(0).name;
            assertTrue(other.screen.indexOf("\"Pair with " + name + "?\"") >= 0);

            other.send("tap btnNext", "wait 2", "tap Menu", "tap Settings", "tap Paired devices");
            other.await(phone, "#deviceName \"" + name + "\"");
        }
    }
}
