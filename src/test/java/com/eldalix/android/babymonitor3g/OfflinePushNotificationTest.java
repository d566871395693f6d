package com.eldalix.android.babymonitor3g;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.eldalix.android.babymonitor3g.activity.ParentStationActivity;

import host.Console;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/** The parent station goes to the background (home): the baby station's noise reaches it as a push (XMPP relay, local push queue, the messaging stand-in) and ends in a posted notification, as does its silence; open brings it back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class OfflinePushNotificationTest {

    @Test
    public void theBabysNoiseReachesTheParentInTheBackgroundAsANotification() throws Exception {
        try (Screens.SecondPhone baby = new Screens.SecondPhone()) {
            Console phone = new Console();
            Screens.connectToABabyStation(phone, baby);
            phone.execute("home");
            phone.settle(Duration.ofSeconds(5));

            baby.send("mic noise");
            NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            for (int i = 0; i < 40 && !posted(notifications, "Baby is awake"); i++) phone.settle(Duration.ofMillis(500));
            assertTrue("posted: " + shadowOf(notifications).getAllNotifications(), posted(notifications, "Baby is awake"));
            // Its action plays the noise that woke the baby, and the notification says so while it plays.
            phone.execute("tap Play noise");
            assertTrue("posted: " + shadowOf(notifications).getAllNotifications(), shadowOf(notifications).getAllNotifications().stream()
                    .anyMatch(n -> "Playing\u2026".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))));
            baby.send("mic silence");
            for (int i = 0; i < 120 && !posted(notifications, "Baby is sleeping"); i++) phone.settle(Duration.ofMillis(500));
            assertTrue("posted: " + shadowOf(notifications).getAllNotifications(), posted(notifications, "Baby is sleeping"));

            // Back in front, the parent station clears its notifications and restores its connection.
            phone.execute("open");
            Screens.await(phone, "Baby is");
            assertTrue(phone.current() instanceof ParentStationActivity);
            assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        }
    }

    private static boolean posted(NotificationManager notifications, String title) {
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            if (title.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)))) return true;
        }
        return false;
    }
}
