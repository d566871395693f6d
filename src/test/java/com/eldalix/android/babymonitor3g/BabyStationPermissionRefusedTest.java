package com.eldalix.android.babymonitor3g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eldalix.android.babymonitor3g.activity.MainActivity;
import com.eldalix.android.babymonitor3g.manager.PermissionManager;
import com.eldalix.ttm.backend.app.tasks.stations.StationStateManager;

import host.Console;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/** The system's microphone question answered Don't allow: the baby station stays unstarted and the app says why it needs the microphone. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class BabyStationPermissionRefusedTest {

    @Test
    public void dontAllowLeavesTheBabyStationUnstarted() throws Exception {
        Console phone = new Console();
        phone.boot();
        Screens.logInToAFamilyWithAnotherDevice(phone);

        phone.execute("tap btnBabyStation");
        phone.execute("tap btnOk");
        phone.execute("tap Don't allow");
        phone.settle(Duration.ofSeconds(1));
        assertTrue(phone.current() instanceof MainActivity);
        assertEquals(StationStateManager.AppStationState.None, StationStateManager.getInstance().appState);
        assertFalse(PermissionManager.INSTANCE.hasMicrophonePermission(phone.current()));
        assertTrue(phone.find(phone.current().getString(R.string.bs_microphone_permission_rationale)).isShown());
    }
}
