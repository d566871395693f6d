package com.eldalix.android.babymonitor3g;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import host.Console;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/** Family sync: a profile and a command made on this phone show on the lists of a second phone logged in to the same family. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class FamilySyncTest {

    @Test
    public void aProfileAndACommandReachTheOtherPhoneOfTheFamily() throws Exception {
        try (Screens.SecondPhone other = new Screens.SecondPhone()) {
            Console phone = new Console();
            phone.boot();
            String email = Screens.logInToAFamilyWithAnotherDevice(phone);
            other.send("wait 6");
            other.await(phone, "#btnLoginWithFamilyAccount");
            other.send("tap btnLoginWithFamilyAccount", "type etEmailAddress " + email, "type etPassword secret1", "tap button", "wait 8",
                    "tap Menu", "tap Settings", "tap Profiles");
            other.await(phone, "No profiles yet");

            phone.execute("tap Menu");
            for (String item : new String[] {"Settings", "Profiles", "Add profile"}) Screens.tap(phone, item);
            phone.execute("type etName Rex");
            phone.execute("tap save");
            other.await(phone, "#avatarName \"Rex\"");

            other.send("back", "tap Commands");
            other.await(phone, "No commands yet");
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
            phone.execute("back");
            for (String item : new String[] {"Commands", "Record command"}) Screens.tap(phone, item);
            Screens.recordCommand(phone, "Sit");
            other.await(phone, "#commandName \"Sit\"");
        }
    }
}
