package com.eldalix.android.babymonitor3g;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.eldalix.ttm.backend.app.TTMonitorApp;
import com.eldalix.ttm.backend.app.configuration.MonitorConfiguration;

import host.Console;
import host.PhoneRuntime;
import host.WebPage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.JUnitCore;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What the tests read off the top activity's screen, how they get a new phone past the pairing wizard, and a second phone. */
final class Screens {
    private Screens() {
    }

    /** Taps a shown text on the top activity, after waiting a while for it to show; fails if it never does. */
    static void tap(Console phone, String text) throws Exception {
        await(phone, text);
        phone.execute("tap " + text);
    }

    /** What the console prints for one command. */
    static String printed(Console phone, String command) throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(printed, true));
        try {
            phone.execute(command);
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }

    /** On the record-command screen: records two seconds of tone and saves it under the name. */
    static void recordCommand(Console phone, String name) throws Exception {
        phone.execute("mic tone");
        phone.execute("tap btnRecord");
        phone.settle(Duration.ofSeconds(2));
        phone.execute("tap btnStop");
        phone.settle(Duration.ofSeconds(1));
        phone.execute("type etName " + name);
        phone.execute("tap save");
    }

    /** Waits a while for a text to show on the top activity; fails if it never does. */
    static void await(Console phone, String text) throws Exception {
        for (int i = 0; i < 20 && !shows(phone, text); i++) phone.settle(Duration.ofMillis(500));
        assertTrue("shows \"" + text + "\"", shows(phone, text));
    }

    /** Waits up to a minute until done holds; fails if it never does. */
    static void await(Console phone, java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 120 && !done.getAsBoolean(); i++) phone.settle(Duration.ofMillis(500));
        assertTrue(done.getAsBoolean());
    }

    /** Whether the view with this id is shown where a user could tap it. */
    static boolean showsView(Console phone, String id) {
        try {
            return phone.find(id).isShown();
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** Whether a shown text view (or web view text) on the top activity contains the text. */
    static boolean shows(Console phone, String text) {
        return shows(phone.current().getWindow().getDecorView(), text);
    }

    /** Waits a while for the latest dialog to show a text; fails if it never does. */
    static void awaitDialog(Console phone, String text) throws Exception {
        for (int i = 0; i < 40 && !dialogShows(text); i++) phone.settle(Duration.ofMillis(500));
        assertTrue("a dialog shows \"" + text + "\"", dialogShows(text));
    }

    private static boolean dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && shows(dialog.getWindow().getDecorView(), text);
    }

    static boolean shows(View view, String text) {
        if (!view.isShown()) return false;
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof WebView && WebPage.text((WebView) view).contains(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** A fresh phone shows the wizard until it has a paired device: another device signs up a family over the cloud functions, and this phone logs in to it (its e-mail is returned; the password is secret1). */
    static String logInToAFamilyWithAnotherDevice(Console phone) throws Exception {
        String email = signUpAFamilyWithAnotherDevice();
        logInToFamily(phone, email);
        return email;
    }

    /** Another device signs up a family over the cloud functions (this phone must have booted); its e-mail, password "secret1". */
    static String signUpAFamilyWithAnotherDevice() throws Exception {
        return signUpAFamilyWithAnotherDevice(0);
    }

    /** As above, the other device having then monitored for usedFreeTime ms of the family's free time. */
    static String signUpAFamilyWithAnotherDevice(long usedFreeTime) throws Exception {
        String installation = UUID.randomUUID().toString();
        JSONObject device = call("registerXmppDevice", new JSONObject().put("deviceType", 1).put("deviceName", "Tablet"), installation, null);
        String session = call("createAnonymousAccount", new JSONObject().put("xmppLogin", device.getString("username")), installation, null).getString("sessionToken");
        String email = "family-" + installation.substring(0, 8) + "@example.com";
        call("signUp", new JSONObject().put("familyName", "Family").put("email", email).put("password", "secret1"), installation, session);
        if (usedFreeTime > 0) call("useFreeTime", new JSONObject().put("time", usedFreeTime), installation, session);
        return email;
    }

    /** The phone logs in to the family through the wizard, as a user does. */
    static void logInToFamily(Console phone, String email) throws Exception {
        FragmentManager fragments = ((FragmentActivity) phone.current()).getSupportFragmentManager();
        for (int i = 0; i < 120 && fragments.findFragmentByTag("wizardMainFragment") == null; i++) phone.settle(Duration.ofMillis(500));
        phone.execute("tap btnLoginWithFamilyAccount");
        phone.execute("type etEmailAddress " + email);
        phone.execute("type etPassword secret1");
        phone.execute("tap button");
        phone.settle(Duration.ofSeconds(5));
    }

    /** Two phones of one family from the start: the second starts its baby station, and this phone connects to it as the parent station. */
    static void connectToABabyStation(Console phone, SecondPhone baby) throws Exception {
        phone.boot();
        String email = signUpAFamilyWithAnotherDevice();
        logInToFamily(phone, email);
        baby.await(phone, "#btnLoginWithFamilyAccount");
        baby.send(logInSteps(email));
        baby.await(phone, "#btnBabyStation");
        baby.send("tap btnBabyStation\ntap btnOk\ntap btnCancel");
        baby.await(phone, "== BabyStationActivity");
        phone.execute("tap btnParentStation");
        await(phone, "phone-");
        phone.execute("tap Connect");
        phone.settle(Duration.ofSeconds(10));
        await(phone, "Baby is sleeping");
    }

    /** The family log-in steps a second phone (SecondPhone) takes on its wizard. */
    static String logInSteps(String email) {
        return "tap btnLoginWithFamilyAccount\ntype etEmailAddress " + email + "\ntype etPassword secret1\ntap button";
    }

    /** A second phone: host.Console in its own JVM (mic and camera granted, as on BabyStationMonitoringTest's phone), driven on its standard input; what it prints is kept; once driven, it runs on between commands. */
    static final class SecondPhone implements AutoCloseable {
        final StringBuffer screen = new StringBuffer();
        final Process process;
        private final PrintWriter input;
        /** Lines sent, and prompts seen (the console prompts before it reads each line). */
        private final AtomicInteger sent = new AtomicInteger();
        private final AtomicInteger prompts = new AtomicInteger();

        SecondPhone() throws Exception {
            String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
            process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                    "-Drobolectric.usePreinstrumentedJars=false", "-Djava.library.path=target/native", "--add-opens=java.base/java.io=ALL-UNNAMED", "-cp", classPath, GrantedConsole.class.getName())
                    .redirectErrorStream(true).start();
            input = new PrintWriter(process.getOutputStream(), true);
            // The prompt ends no line, so it is counted as it comes (line start, or after a prompt: state 0; ">" there: 1).
            new Thread(() -> {
                try (Reader out = new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)) {
                    for (int c, state = 0; (c = out.read()) >= 0; state = c == '\n' || (state == 1 && c == ' ') ? 0 : state == 0 && c == '>' ? 1 : 2) {
                        if (state == 1 && c == ' ') prompts.incrementAndGet();
                        screen.append((char) c);
                    }
                } catch (java.io.IOException e) {
                }
            }).start();
            Thread keepRunning = new Thread(() -> {
                while (process.isAlive()) {
                    if (sent.get() > 0 && prompts.get() > sent.get()) write("wait 1");
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            });
            keepRunning.setDaemon(true);
            keepRunning.start();
        }

        private synchronized void write(String lines) {
            sent.addAndGet(lines.split("\n").length);
            input.println(lines);
        }

        /** Console commands for the second phone, one a line. */
        void send(String... lines) {
            write(String.join("\n", lines));
        }

        /** Asks for its screen (while this phone runs too) until its output contains the text; fails after about 60 s. */
        void await(Console phone, String text) throws Exception {
            for (int i = 0; i < 30 && screen.indexOf(text) < 0; i++) {
                write("show");
                phone.settle(Duration.ofSeconds(2));
            }
            assertTrue("the other phone shows " + text + " in:\n" + screen, screen.indexOf(text) >= 0);
        }

        @Override
        public void close() throws Exception {
            write("quit");
            if (!process.waitFor(20, TimeUnit.SECONDS)) process.destroy();
        }
    }

    /** The start, on a phone whose user has granted the microphone and the camera. */
    public static class GrantedConsole extends Console {
        public static void main(String[] args) {
            PhoneRuntime.install();
            System.exit(new JUnitCore().run(GrantedConsole.class).wasSuccessful() ? 0 : 1);
        }

        @Before
        public void grant() {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        }
    }

    private static JSONObject call(String function, JSONObject params, String installation, String session) throws Exception {
        MonitorConfiguration configuration = TTMonitorApp.getInstance().monitorConfiguration;
        HttpURLConnection http = (HttpURLConnection) new URL(configuration.parseServerUrl + "/functions/" + function).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json");
        http.setRequestProperty("X-Parse-Application-Id", configuration.parseApplicationId);
        http.setRequestProperty("X-Parse-Client-Key", configuration.parseClientKey);
        http.setRequestProperty("X-Parse-Installation-Id", installation);
        if (session != null) http.setRequestProperty("X-Parse-Session-Token", session);
        try (OutputStream out = http.getOutputStream()) {
            out.write(params.toString().getBytes(StandardCharsets.UTF_8));
        }
        String body = new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return new JSONObject(body).getJSONObject("result");
    }
}
