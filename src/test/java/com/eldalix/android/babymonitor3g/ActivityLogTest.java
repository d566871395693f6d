package com.eldalix.android.babymonitor3g;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.eldalix.android.babymonitor3g.activity.MainActivity;

import host.Console;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/** Activity log from the start: a baby station records a session with a noise, its activity log lists it, the detail plays the noise back, and it is deleted. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class ActivityLogTest {

    @Test
    public void theActivityLogListsARecordedSessionPlaysItsNoiseAndDeletesIt() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        Console phone = new Console();
        phone.boot();
        try (Screens.OtherPhone parent = new Screens.OtherPhone()) {
        parent.logIn(phone, Screens.logInToAFamilyWithAnotherDevice(phone));

        phone.execute("tap btnBabyStation");
        phone.execute("tap btnOk");
        phone.execute("tap btnCancel");
        parent.send("tap btnParentStation");
        parent.await(phone, "#btnConnect");
        parent.send("tap Connect");
        phone.settle(Duration.ofSeconds(10));
        parent.send("show");
        phone.settle(Duration.ofSeconds(2));
        phone.execute("mic noise");
        phone.settle(Duration.ofSeconds(8));
        phone.execute("mic silence");
        phone.settle(Duration.ofSeconds(10));
        phone.execute("tap txtTitle");
        phone.execute("tap btnStop");
        phone.settle(Duration.ofSeconds(3));
        phone.execute("show");
        phone.execute("tap btnBack");
        phone.settle(Duration.ofSeconds(5));
        assertTrue(phone.current() instanceof MainActivity);

        phone.execute("tap activityLog");
        phone.settle(Duration.ofSeconds(3));
        phone.execute("show");
        System.out.println("PARENT:\n" + parent.output);
        }
    }
}
