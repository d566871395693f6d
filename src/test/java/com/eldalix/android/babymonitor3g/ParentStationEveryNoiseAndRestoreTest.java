package com.eldalix.android.babymonitor3g;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eldalix.android.babymonitor3g.service.MonitorService;
import com.eldalix.ttm.backend.app.tasks.stations.parentstation.ListeningModeFunctionality;
import com.eldalix.ttm.backend.app.tasks.stations.parentstation.ParentStationError;
import com.eldalix.ttm.backend.app.tasks.stations.parentstation.ParentToBabySession;

import host.Console;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/** The parent station switches to every-noise mode (the baby station sends all it hears) and back; then the baby station's network drops and comes back, and the parent says so and restores. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class ParentStationEveryNoiseAndRestoreTest {

    @Test
    public void everyNoiseModeAndARestoredBabyStation() throws Exception {
        Screens.SecondPhone baby = new Screens.SecondPhone();
        Console phone = new Console();
        Screens.connectToABabyStation(phone, baby);
        ParentToBabySession session = MonitorService.Companion.getParentStation().getFirstSession();
        ListeningModeFunctionality listening = session.listeningMode;

        // Every noise: the baby station streams all it hears, and the parent shows its level.
        phone.execute("tap btnMenu");
        phone.execute("tap Every noise");
        phone.settle(Duration.ofSeconds(3));
        assertTrue(phone.find("circleNoiseIndicator").isShown());
        assertTrue(listening.listeningEnabled);
        baby.send("mic tone");
        for (int i = 0; i < 20 && listening.listeningVoiceLevel == 0; i++) phone.settle(Duration.ofMillis(500));
        assertTrue(listening.listeningVoiceLevel > 0);
        baby.send("mic silence");
        phone.execute("back");
        phone.settle(Duration.ofSeconds(3));
        assertFalse(listening.listeningEnabled);
        Screens.await(phone, "Baby is");

        // The baby station's network goes away: the parent's pings expire and it shows the error; the network comes back, and so does the live state of the same session.
        baby.send("network off");
        for (int i = 0; i < 120 && !session.errorManager.activeErrors.contains(ParentStationError.HIS_NETWORK_ERROR); i++) phone.settle(Duration.ofMillis(500));
        assertTrue(session.errorManager.activeErrors.contains(ParentStationError.HIS_NETWORK_ERROR));
        Screens.await(phone, "Connection lost");
        baby.send("network on");
        for (int i = 0; i < 40 && session.errorManager.activeErrors.contains(ParentStationError.HIS_NETWORK_ERROR); i++) phone.settle(Duration.ofMillis(500));
        assertFalse(session.errorManager.activeErrors.contains(ParentStationError.HIS_NETWORK_ERROR));
        Screens.await(phone, "Baby is sleeping");
        assertFalse(Screens.shows(phone, "Connection lost"));
        baby.send("mic noise");
        Screens.await(phone, "Baby is awake");
        baby.close();
    }
}
