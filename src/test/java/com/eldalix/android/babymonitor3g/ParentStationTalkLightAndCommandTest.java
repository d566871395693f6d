package com.eldalix.android.babymonitor3g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.eldalix.android.babymonitor3g.service.MonitorService;
import com.eldalix.ttm.backend.app.tasks.commands.ParentStationCommandPlayer;
import com.eldalix.ttm.backend.app.tasks.stations.parentstation.ParentToBabySession;

import host.Console;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/** A connected parent station opens its panel: records a command and plays it on the baby station, talks with push-to-talk; in video mode it turns the baby station's light on and off. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class ParentStationTalkLightAndCommandTest {

    @Test
    public void aCommandTalkAndTheLight() throws Exception {
        Screens.SecondPhone baby = new Screens.SecondPhone();
        Console phone = new Console();
        Screens.connectToABabyStation(phone, baby);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ParentToBabySession session = MonitorService.Companion.getParentStation().getFirstSession();

        // The mic button opens the panel; with no commands yet it offers to record one.
        phone.execute("tap buttonMic");
        Screens.tap(phone, "Commands");
        Screens.tap(phone, "Record command");
        Screens.recordCommand(phone, "Sit");
        Screens.await(phone, "Sit");
        phone.execute("back");
        Screens.await(phone, "Baby is");
        phone.execute("tap buttonMic");
        Screens.tap(phone, "Sit");
        await(phone, () -> session.commandPlayer.state == ParentStationCommandPlayer.State.PLAYING);

        phone.execute("tap Talk");
        await(phone, () -> session.pushToTalk.microphoneAttached);
        assertEquals(ParentStationCommandPlayer.State.STOPPED, session.commandPlayer.state);
        phone.execute("tap Talk");
        await(phone, () -> !session.pushToTalk.microphoneAttached);
        phone.execute("tap btnClose");

        // Video: the panel comes with it. No direct channel comes up here (WebRTC is a stand-in) and video goes only
        // over one, so the start fails and says so; the controls stay: the bar's light turns the baby station's light on and off.
        phone.execute("tap buttonPhoto");
        Screens.await(phone, "Face");
        await(phone, () -> {
            try {
                return phone.find("btnOk").isShown();
            } catch (IllegalArgumentException e) {
                return false;
            }
        });
        phone.execute("tap btnOk");
        phone.execute("tap btnClose");
        phone.settle(Duration.ofSeconds(1));
        phone.execute("tap buttonLight");
        await(phone, () -> session.video.getFlashlightState().enabled && !session.video.getFlashlightState().pending);
        phone.execute("tap buttonLight");
        await(phone, () -> !session.video.getFlashlightState().enabled && !session.video.getFlashlightState().pending);
        // Every noise and back, with the video preview open: the monitoring screen comes back with it, and its
        // video start fails again and says so.
        phone.execute("tap btnMenu");
        phone.execute("tap Every noise");
        phone.settle(Duration.ofSeconds(1));
        phone.execute("back");
        Screens.await(phone, "Face");
        await(phone, () -> Screens.showsView(phone, "btnOk"));
        phone.execute("tap btnOk");
        phone.execute("tap btnClose");
        phone.settle(Duration.ofSeconds(1));
        phone.execute("tap buttonPhoto");
        phone.settle(Duration.ofSeconds(1));
        assertFalse(Screens.shows(phone, "Face"));
        baby.close();
    }

    private static void await(Console phone, BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 40 && !condition.getAsBoolean(); i++) phone.settle(Duration.ofMillis(500));
        assertTrue(condition.getAsBoolean());
    }
}
