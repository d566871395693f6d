package com.eldalix.android.babymonitor3g;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.eldalix.ttm.backend.app.TTMonitorApp;
import com.eldalix.ttm.backend.app.configuration.MonitorConfiguration;

import host.Console;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.UUID;

import org.json.JSONObject;

/** What the tests read off the top activity's screen, and how they get a new phone past the pairing wizard. */
final class Screens {
    private Screens() {
    }

    /** Taps a shown text on the top activity, after waiting a while for it to show; fails if it never does. */
    static void tap(Console phone, String text) throws Exception {
        await(phone, text);
        phone.execute("tap " + text);
    }

    /** Waits a while for a text to show on the top activity; fails if it never does. */
    static void await(Console phone, String text) throws Exception {
        for (int i = 0; i < 20 && !shows(phone, text); i++) phone.settle(Duration.ofMillis(500));
        assertTrue("shows \"" + text + "\"", shows(phone, text));
    }

    /** Whether a shown text view (or web view text) on the top activity contains the text. */
    static boolean shows(Console phone, String text) {
        return shows(phone.current().getWindow().getDecorView(), text);
    }

    static boolean shows(View view, String text) {
        if (!view.isShown()) return false;
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** A fresh phone shows the wizard until it has a paired device: another device signs up a family over the cloud functions, and this phone logs in to it (password secret1); the family's e-mail. */
    static String logInToAFamilyWithAnotherDevice(Console phone) throws Exception {
        String installation = UUID.randomUUID().toString();
        JSONObject device = call("registerXmppDevice", new JSONObject().put("deviceType", 1).put("deviceName", "Tablet"), installation, null);
        String session = call("createAnonymousAccount", new JSONObject().put("xmppLogin", device.getString("username")), installation, null).getString("sessionToken");
        String email = "family-" + installation.substring(0, 8) + "@example.com";
        call("signUp", new JSONObject().put("familyName", "Family").put("email", email).put("password", "secret1"), installation, session);
        FragmentManager fragments = ((FragmentActivity) phone.current()).getSupportFragmentManager();
        for (int i = 0; i < 120 && fragments.findFragmentByTag("wizardMainFragment") == null; i++) phone.settle(Duration.ofMillis(500));
        phone.execute("tap btnLoginWithFamilyAccount");
        phone.execute("type etEmailAddress " + email);
        phone.execute("type etPassword secret1");
        phone.execute("tap button");
        phone.settle(Duration.ofSeconds(5));
        return email;
    }

    /** A second phone: host.Console in its own JVM, driven on its standard input; what it prints collects in output. */
    static final class OtherPhone implements AutoCloseable {
        final StringBuffer output = new StringBuffer();
        private final Process process;
        private final PrintWriter input;

        OtherPhone() throws Exception {
            String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
            process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                    "-Drobolectric.usePreinstrumentedJars=false", "-Djava.library.path=target/native", "-cp", classPath, "host.Console")
                    .redirectErrorStream(true).start();
            input = new PrintWriter(process.getOutputStream(), true);
            new Thread(() -> new BufferedReader(new InputStreamReader(process.getInputStream())).lines()
                    .forEach(line -> output.append(line).append('\n'))).start();
        }

        /** Console commands, one a line. */
        void send(String lines) {
            input.println(lines);
        }

        /** Lets both phones run until the other shows the text (it shows its screen every 2 s); fails after a minute. */
        void await(Console phone, String text) throws Exception {
            int from = output.length();
            for (int i = 0; i < 30 && output.indexOf(text, from) < 0; i++) {
                send("wait 2\nshow");
                phone.settle(Duration.ofSeconds(2));
            }
            assertTrue("other phone shows " + text + ":\n" + output.substring(Math.max(from, output.length() - 4000)), output.indexOf(text, from) >= 0);
        }

        /** Logs in to the family as the wizard offers it. */
        void logIn(Console phone, String email) throws Exception {
            await(phone, "#btnLoginWithFamilyAccount");
            send("tap btnLoginWithFamilyAccount\ntype etEmailAddress " + email + "\ntype etPassword secret1\ntap button\nwait 5");
        }

        @Override
        public void close() throws Exception {
            send("quit");
            if (!process.waitFor(20, java.util.concurrent.TimeUnit.SECONDS)) process.destroy();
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
