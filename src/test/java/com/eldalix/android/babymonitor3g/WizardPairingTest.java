package com.eldalix.android.babymonitor3g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.eldalix.ttm.backend.app.tasks.pairing.PairedDevicesManager;

import host.Console;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/**
 * Two phones pair through the wizard and the local servers: this JVM is the phone that enters the code, a second start
 * (host.Console in its own JVM, driven on its standard input) shows the code and confirms the request; this phone then
 * lists the other among its paired devices.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class WizardPairingTest {

    private final StringBuffer otherScreen = new StringBuffer();

    @Test
    public void aWrongCodeIsRefusedAndTheShownCodePairsBothPhones() throws Exception {
        String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        Process other = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Drobolectric.usePreinstrumentedJars=false", "-Djava.library.path=target/native", "-cp", classPath, "host.Console")
                .redirectErrorStream(true).start();
        PrintWriter otherInput = new PrintWriter(other.getOutputStream(), true);
        Thread reader = new Thread(() -> new BufferedReader(new InputStreamReader(other.getInputStream())).lines()
                .forEach(line -> otherScreen.append(line).append('\n')));
        reader.start();
        try {
            Console phone = new Console();
            phone.boot();
            await(phone, () -> shows(phone, "buttonWelcomeNext"));
            for (String step : new String[] {"tap buttonWelcomeNext", "tap buttonPairWithCode", "tap buttonEnterCode", "type etCode 000000000"}) {
                phone.execute(step);
            }
            await(phone, () -> shows(phone, "alertTitle"));
            assertEquals(phone.current().getString(R.string.paring_wrong_code_title), ((TextView) phone.find("alertTitle")).getText().toString());
            phone.execute("back");

            otherInput.println("wait 6\ntap buttonWelcomeNext\ntap action_manual_pairing\nwait 4\nshow");
            await(phone, () -> otherScreen.indexOf("#pairingCode \"") >= 0);
            Matcher code = Pattern.compile("#pairingCode \"([0-9 ]+)\"").matcher(otherScreen);
            assertTrue(code.find());
            phone.execute("type etCode " + code.group(1).replace(" ", ""));
            await(phone, () -> shows(phone, "tvYourDeviceIs"));

            otherInput.println("wait 4\nshow");
            await(phone, () -> otherScreen.indexOf("#btnOk \"Pair\"") >= 0);
            otherInput.println("tap btnOk\nwait 5\nshow");
            await(phone, () -> otherScreen.indexOf("#txtPairedTitle") >= 0 && shows(phone, "txtPairedTitle"));
            PairedDevicesManager paired = new PairedDevicesManager();
            await(phone, () -> paired.getDeviceGroups().get(0).devices.size() == 2);
            assertTrue(otherScreen.indexOf("\"Pair with " + paired.getDeviceGroups().get(0).devices.get(0).name + "?\"") >= 0);
        } finally {
            otherInput.println("quit");
            if (!other.waitFor(20, java.util.concurrent.TimeUnit.SECONDS)) other.destroy();
        }
    }

    private static void await(Console phone, java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 120 && !done.getAsBoolean(); i++) phone.settle(Duration.ofMillis(500));
        assertTrue(done.getAsBoolean());
    }

    private static boolean shows(Console phone, String id) {
        try {
            return phone.find(id).isShown();
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
