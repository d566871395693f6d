package com.eldalix.android.babymonitor3g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.eldalix.android.babymonitor3g.activity.BabyStationActivity;
import com.eldalix.android.babymonitor3g.activity.MainActivity;
import com.eldalix.android.babymonitor3g.view.AbstractNoiseMeter;
import com.eldalix.android.babymonitor3g.view.BSNoiseMeter;
import com.eldalix.ttm.backend.app.tasks.stations.babystation.settings.LocalBabyStationSettings;
import com.eldalix.ttm.backend.app.types.MicSensitivityLevel;
import com.eldalix.ttm.backend.app.tasks.stations.StationStateManager;

import host.Console;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/** Baby station from the start: past the wizard, the permission list and the system's questions (Allow), monitoring, the noise meter follows the microphone, switch camera, noise sensitivity, dim, stop. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class BabyStationMonitoringTest {

    @Test
    public void monitoringStartsTheNoiseMeterRisesWithNoiseAndItStops() throws Exception {
        Console phone = new Console();
        phone.boot();
        Screens.logInToAFamilyWithAnotherDevice(phone);

        phone.execute("tap btnBabyStation");
        phone.execute("tap btnOk");
        phone.execute("tap Allow"); // the microphone
        phone.settle(Duration.ofSeconds(1));
        phone.execute("tap Allow"); // the camera
        phone.execute("tap btnCancel");
        phone.settle(Duration.ofSeconds(1));
        assertTrue(phone.current() instanceof BabyStationActivity);
        assertTrue(StationStateManager.getInstance().babyStation.getMonitoringStarted());

        BSNoiseMeter meter = phone.current().findViewById(R.id.noiseMeter);
        phone.settle(Duration.ofSeconds(2));
        assertFalse(meter.ballActive[0]);
        phone.execute("mic noise");
        for (int i = 0; i < 20 && !meter.ballActive[0]; i++) phone.settle(Duration.ofMillis(500));
        assertTrue(meter.ballActive[0]);

        assertTrue(phone.find("btnSwitchCamera").isShown());
        phone.execute("tap btnSwitchCamera");
        phone.settle(Duration.ofSeconds(1));
        assertEquals(100, MyApp.settingsManager.getPreferences().getInt("last_camera_facing", 101));
        assertTrue(phone.find("btnSwitchCamera").isShown());

        // A quiet sound (peaks of 800) that High sensitivity hears and Low ignores; the choice is stored
        Path quiet = Files.write(Files.createTempFile("quiet", ".pcm"), new byte[] {0x20, 0x03, (byte) 0xe0, (byte) 0xfc});
        phone.execute("mic file " + quiet);
        for (String level : new String[] {"High", "Low"}) {
            phone.execute("tap btnMenuWaiting");
            phone.execute("tap Noise sensitivity");
            phone.execute("tap " + level);
            phone.settle(Duration.ofSeconds(2));
            assertEquals(level.equals("High"), ((AbstractNoiseMeter) phone.find("noiseMeter")).ballActive[0]);
            phone.execute("tap btnOk");
            phone.settle(Duration.ofSeconds(2));
            assertEquals(level.equals("High"), meter.ballActive[0]);
        }
        phone.execute("tap btnMenuWaiting");
        phone.execute("tap Noise sensitivity");
        phone.execute("tap High");
        phone.execute("tap btnCancel");
        phone.settle(Duration.ofSeconds(2));
        assertFalse(meter.ballActive[0]);
        assertEquals(MicSensitivityLevel.LOW, new LocalBabyStationSettings().getMicSensitivity());

        phone.execute("tap btnMenuWaiting");
        phone.execute("tap Dim screen");
        Dialog dim = ShadowDialog.getLatestDialog();
        assertTrue(dim.isShowing());
        assertEquals(0.01f, dim.getWindow().getAttributes().screenBrightness, 0f);
        phone.execute("tap layoutDimScreen");
        assertFalse(dim.isShowing());

        phone.execute("tap btnBack");
        assertTrue(phone.current() instanceof MainActivity);
        assertEquals(StationStateManager.AppStationState.None, StationStateManager.getInstance().appState);
    }
}
