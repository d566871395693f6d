package com.eldalix.android.babymonitor3g;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.eldalix.android.babymonitor3g.activity.MainActivity;
import com.eldalix.android.babymonitor3g.activity.ParentStationActivity;
import com.eldalix.android.babymonitor3g.service.MonitorService;
import com.eldalix.android.babymonitor3g.view.PSBabyNoiseMeter;
import com.eldalix.ttm.backend.app.tasks.stations.parentstation.ParentToBabySession;

import host.Console;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/** Two phones of one family from the start: the other (a second JVM) is the baby station, this one the parent station that connects to it, shows its battery and follows its noise, then stops; connected again, the baby station's stop ends its session, and back from the station list leads to the main screen, from which it connects again and hears the baby; the ended session's parts were released. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class ParentStationMonitorsBabyTest {

    @Test
    public void theParentStationConnectsToTheBabyStationFollowsItsNoiseAndStops() throws Exception {
        try (Screens.SecondPhone baby = new Screens.SecondPhone()) {
            Console phone = new Console();
            Screens.connectToABabyStation(phone, baby);
            assertTrue(phone.current() instanceof ParentStationActivity);
            assertTrue(((TextView) phone.find("batteryLevel")).getText().toString().endsWith("%"));

            PSBabyNoiseMeter meter = phone.current().findViewById(R.id.noiseMeter);
            baby.send("mic noise");
            Screens.await(phone, "Baby is awake");
            assertTrue(meter.ballActive[0]);
            baby.send("mic silence");
            Screens.await(phone, "Last noise");
            Screens.await(phone, "Baby is sleeping");

            // Stop: back to the station list, where the baby station is offered again.
            phone.execute("tap btnStop");
            Screens.await(phone, "Connect");

            // Connected again, the baby station's own stop (its screen dims first) ends this phone's session too.
            phone.execute("tap Connect");
            Screens.await(phone, "Baby is sleeping");
            ParentToBabySession ended = MonitorService.Companion.getParentStation().getFirstSession();
            baby.await(phone, "#layoutDimScreen");
            baby.send("tap layoutDimScreen", "tap btnStop");
            Screens.awaitDialog(phone, phone.current().getString(R.string.monitoring_stopped_dialog_message));

            // OK leads to the station list (the baby station waits again), and back from there to the main screen, from which the parent connects again.
            phone.execute("tap OK");
            Screens.await(phone, "Connect");
            // The ended session's parts are released: its audio's volume timer no longer runs.
            assertNull(ended.audioReceiver.audioDataOutput.volumeProducer.timer);
            phone.execute("back");
            assertTrue(phone.current() instanceof MainActivity && Screens.showsView(phone, "btnParentStation"));
            phone.execute("tap btnParentStation");
            Screens.tap(phone, "Connect");
            Screens.await(phone, "Baby is sleeping");
            baby.send("mic noise");
            Screens.await(phone, "Baby is awake");
        }
    }
}
