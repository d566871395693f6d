package com.eldalix.android.babymonitor3g;

import static org.junit.Assert.fail;

import android.view.ViewGroup;
import android.widget.TextView;

import host.Console;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/**
 * Two phones on the wizard's "Nearby devices" screen find each other over DNS-SD (the host's NsdManager): this phone
 * lists the second start, a tap on it sends the pairing request, the other rejects it, a second tap asks again, the other
 * confirms, and both are paired.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class WizardNearbyDevicesTest {

    @Test
    public void theOtherPhoneIsListedNearbyAndATapOnItAfterARejectionPairsThem() throws Exception {
        try (Screens.SecondPhone other = new Screens.SecondPhone()) {
            Console phone = new Console();
            phone.boot();
            other.send("wait 6", "tap buttonWelcomeNext");
            Screens.await(phone, () -> Screens.showsView(phone, "buttonWelcomeNext"));
            phone.execute("tap buttonWelcomeNext");

            // The other phone's device name is "phone-<its pid>-...".
            String prefix = "phone-" + other.process.pid() + "-";
            for (int i = 0; i < 120 && listed(phone, prefix) == null; i++) phone.settle(Duration.ofMillis(500));
            if (listed(phone, prefix) == null) fail("the other phone is listed nearby; this phone shows:\n" + Screens.printed(phone, "show") + "\nthe other shows:\n" + other.screen);
            phone.execute("tap " + listed(phone, prefix));

            // The other rejects the first request; a second tap asks it again.
            other.await(phone, "#btnOk \"Pair\"");
            other.send("tap btnCancel");
            Screens.awaitDialog(phone, "The other device rejected the pairing.");
            phone.execute("tap button1");
            other.screen.setLength(0);
            Screens.await(phone, () -> listed(phone, prefix) != null);
            phone.execute("tap " + listed(phone, prefix));

            other.await(phone, "#btnOk \"Pair\"");
            other.send("tap btnOk");
            other.await(phone, "#txtPairedTitle \"Devices paired\"");
            Screens.await(phone, () -> Screens.showsView(phone, "txtPairedTitle"));
        }
    }

    /** The nearby device whose name starts with the prefix, or null while none is listed. */
    private static String listed(Console phone, String prefix) {
        if (!Screens.showsView(phone, "devicesContainer")) return null;
        ViewGroup devices = (ViewGroup) phone.find("devicesContainer");
        for (int i = 0; i < devices.getChildCount(); i++) {
            String text = ((TextView) devices.getChildAt(i)).getText().toString();
            if (text.startsWith(prefix)) return text;
        }
        return null;
    }
}
