package com.eldalix.android.babymonitor3g;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.eldalix.android.babymonitor3g.activity.MainActivity;
import com.eldalix.ttm.backend.app.configuration.PlatformClasses;

import host.Console;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/** The start: the manifest's MyApp wires the backend, and MainActivity shows the main screen (local servers up). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppStartTest {

    @Test
    public void myAppWiresThePlatformAndMainActivityShowsTheMainScreen() throws Exception {
        Console phone = new Console();
        phone.boot();
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApp);
        for (Field field : PlatformClasses.class.getDeclaredFields()) {
            field.setAccessible(true);
            assertNotNull(field.getName(), field.get(PlatformClasses.getInstance()));
        }
        assertTrue(phone.current() instanceof MainActivity);
        View babyStation = phone.current().findViewById(R.id.btnBabyStation);
        View parentStation = phone.current().findViewById(R.id.btnParentStation);
        // The buttons show once the device has signed up and connected to the servers.
        for (int i = 0; i < 60 && !babyStation.isShown(); i++) phone.settle(Duration.ofMillis(500));
        assertTrue(babyStation.isShown() && parentStation.isShown());
    }
}
