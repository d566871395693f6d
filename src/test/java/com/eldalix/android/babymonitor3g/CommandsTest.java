package com.eldalix.android.babymonitor3g;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import host.Console;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/** Commands: Settings, Commands: a command is recorded and saved (its audio uploaded), renamed and deleted (a toast says so). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class CommandsTest {

    @Test
    public void aCommandIsRecordedRenamedAndDeleted() throws Exception {
        Console phone = new Console();
        phone.boot();
        Screens.logInToAFamilyWithAnotherDevice(phone);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        phone.execute("tap Menu");
        for (String item : new String[] {"Settings", "Commands", "Record command"}) Screens.tap(phone, item);
        Screens.recordCommand(phone, "Sit");
        Screens.await(phone, "Sit");
        phone.execute("tap btnOverflow");
        phone.execute("tap Edit command");
        phone.execute("type etName Down");
        phone.execute("tap save");
        Screens.await(phone, "Down");
        phone.execute("tap btnOverflow");
        phone.execute("tap Delete");
        phone.execute("tap button1");
        Screens.await(phone, "No commands yet");
        String shown = Screens.printed(phone, "show");
        assertTrue(shown, shown.contains("-- toast \"Command deleted\""));
    }
}
