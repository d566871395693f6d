package com.eldalix.android.babymonitor3g;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.eldalix.android.babymonitor3g.activity.MainActivity;
import com.eldalix.ttm.backend.app.audio.AudioManager;
import com.eldalix.ttm.backend.app.audio.OggPlayer;

import host.Console;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/**
 * Activity log from the start: this phone is a baby station that hears a noise while a parent phone (a second start) is
 * connected; its activity log then lists the session, the detail plays the recorded noise from the upload server, and
 * the log is deleted.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class ActivityLogTest {

    @Test
    public void theActivityLogListsARecordedSessionPlaysItsNoiseAndDeletesIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        Console phone = new Console();
        phone.boot();
        try (Screens.SecondPhone parent = new Screens.SecondPhone()) {
            String email = Screens.logInToAFamilyWithAnotherDevice(phone);
            parent.await(phone, "#btnLoginWithFamilyAccount");
            parent.send(Screens.logInSteps(email));
            parent.await(phone, "#btnParentStation");
            phone.execute("tap btnBabyStation");
            phone.execute("tap btnOk");
            phone.execute("tap btnCancel");
            parent.send("tap btnParentStation");
            parent.await(phone, "#btnConnect");
            parent.send("tap Connect");
            for (int i = 0; i < 60 && !Screens.shows(phone, "Connected to"); i++) phone.settle(Duration.ofMillis(500));
            phone.execute("mic noise");
            phone.settle(Duration.ofSeconds(8));
            phone.execute("mic silence");
            // 13 s after the parent connected the screen dims; a tap on it brings the station back
            for (int i = 0; i < 30 && !dimmed(phone); i++) phone.settle(Duration.ofMillis(500));
            phone.execute("tap layoutDimScreen");
            phone.execute("tap btnStop");
            phone.settle(Duration.ofSeconds(3));
            phone.execute("tap btnBack");
        }
        assertTrue(phone.current() instanceof MainActivity);

        phone.execute("tap activityLog");
        Screens.tap(phone, "Today");
        Screens.tap(phone, phone.current().getString(R.string.avatar_was_awake));
        phone.settle(Duration.ofSeconds(3));
        OggPlayer player = (OggPlayer) AudioManager.getInstance().outputSources.get(0);
        assertTrue(player.playing && player.playedSamples > 0);
        assertTrue(player.reader.file.getName().contains("_al-audio_"));
        assertTrue("the noise lasted " + player.getPosition() + " ms", player.getPosition() > 5000);

        phone.execute("tap action_more");
        phone.execute("tap Delete");
        phone.execute("tap btnOk");
        Screens.await(phone, phone.current().getString(R.string.no_activity_logs_title));
        assertFalse(Screens.shows(phone, "Today"));
        phone.execute("back");
        phone.execute("tap activityLog");
        Screens.await(phone, phone.current().getString(R.string.no_activity_logs_title));
    }

    private static boolean dimmed(Console phone) {
        try {
            return phone.find("layoutDimScreen") != null;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
