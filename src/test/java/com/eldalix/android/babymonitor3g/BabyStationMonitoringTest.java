package com.eldalix.android.babymonitor3g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.eldalix.android.babymonitor3g.activity.BabyStationActivity;
import com.eldalix.android.babymonitor3g.activity.MainActivity;
import com.eldalix.android.babymonitor3g.view.BSNoiseMeter;
import com.eldalix.ttm.backend.app.TTMonitorApp;
import com.eldalix.ttm.backend.app.configuration.MonitorConfiguration;
import com.eldalix.ttm.backend.app.tasks.stations.StationStateManager;

import host.Console;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/** Baby station from the start: past the wizard, permissions, monitoring, the noise meter follows the microphone, dim, stop. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class BabyStationMonitoringTest {

    @Test
    public void monitoringStartsTheNoiseMeterRisesWithNoiseAndItStops() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        Console phone = new Console();
        phone.boot();
        logInToAFamilyWithAnotherDevice(phone);

        phone.execute("tap btnBabyStation");
        phone.execute("tap btnOk");
        phone.execute("tap btnCancel");
        phone.settle(Duration.ofSeconds(1));
        assertTrue(phone.current() instanceof BabyStationActivity);
        assertTrue(StationStateManager.getInstance().babyStation.getMonitoringStarted());

        BSNoiseMeter meter = phone.current().findViewById(R.id.noiseMeter);
        phone.settle(Duration.ofSeconds(2));
        assertFalse(meter.ballActive[0]);
        phone.execute("mic noise");
        phone.settle(Duration.ofSeconds(3));
        assertTrue(meter.ballActive[0]);

        phone.execute("tap btnMenuWaiting");
        phone.execute("tap Dim screen");
        Dialog dim = ShadowDialog.getLatestDialog();
        assertTrue(dim.isShowing());
        assertEquals(0.01f, dim.getWindow().getAttributes().screenBrightness, 0f);
        phone.execute("tap txtTitle");
        assertFalse(dim.isShowing());

        phone.execute("tap btnBack");
        assertTrue(phone.current() instanceof MainActivity);
        assertEquals(StationStateManager.AppStationState.None, StationStateManager.getInstance().appState);
    }

    /** A fresh phone shows the wizard until it has a paired device: another device signs up a family over the cloud functions, and this phone logs in to it. */
    static void logInToAFamilyWithAnotherDevice(Console phone) throws Exception {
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
