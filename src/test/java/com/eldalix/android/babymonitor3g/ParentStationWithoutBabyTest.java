package com.eldalix.android.babymonitor3g;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.eldalix.android.babymonitor3g.activity.ParentStationActivity;

import com.eldalix.android.babymonitor3g.ui.select_device.NoStationFoundFragment;

import host.Console;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/** Parent station from the start with a paired device that is no baby station: the station list shows none to connect to. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class ParentStationWithoutBabyTest {

    @Test
    public void parentStationShowsNoBabyStationToConnectTo() throws Exception {
        Console phone = new Console();
        phone.boot();
        Screens.logInToAFamilyWithAnotherDevice(phone);

        phone.execute("tap btnParentStation");
        assertTrue(phone.current() instanceof ParentStationActivity);
        View noStation = phone.current().findViewById(R.id.buttonNoStations);
        assertFalse(noStation.isShown());
        // The list stays empty: after 5 s the app offers its no-station help.
        phone.settle(Duration.ofSeconds(6));
        assertTrue(noStation.isShown());
        phone.execute("tap buttonNoStations");
        phone.execute("show");
        Fragment shown = ((FragmentActivity) phone.current()).getSupportFragmentManager().getPrimaryNavigationFragment().getChildFragmentManager().getPrimaryNavigationFragment();
        assertTrue(shown instanceof NoStationFoundFragment);
    }
}
