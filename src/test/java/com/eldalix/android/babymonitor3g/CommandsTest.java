package com.eldalix.android.babymonitor3g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.eldalix.ttm.backend.app.tasks.commands.CommandColor;
import com.eldalix.ttm.backend.app.tasks.commands.CommandIcon;
import com.eldalix.ttm.backend.app.tasks.commands.CommandsManager;
import com.eldalix.ttm.backend.database.model.DbCommand;

import host.Console;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/** Commands: Settings, Commands: a command is recorded and saved with the icon and colour picked (its audio uploaded), renamed and deleted (a toast says so). */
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
        phone.execute("tap Quiet");
        phone.execute("tap CYAN");
        Screens.recordCommand(phone, "Sit");
        Screens.await(phone, "Sit");
        DbCommand command = new CommandsManager().getCommands().get(0);
        assertEquals(CommandIcon.QUIET, command.getIcon());
        assertEquals(CommandColor.CYAN, command.getColor());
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
