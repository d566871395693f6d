package com.eldalix.android.babymonitor3g;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import host.Console;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/** Feedback: the main screen's feedback button asks the phone to compose an e-mail that names the app's version; the console prints it as it leaves the app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class FeedbackTest {

    @Test
    public void feedbackStartsAnEmail() throws Exception {
        Console phone = new Console();
        phone.boot();
        Screens.logInToAFamilyWithAnotherDevice(phone);
        for (int i = 0; i < 60 && !Screens.shows(phone, "Send feedback"); i++) phone.settle(Duration.ofMillis(500));
        String printed = Screens.printed(phone, "tap btnFeedback");
        Context app = RuntimeEnvironment.getApplication();
        String subject = app.getString(R.string.send_feedback_mail_title);
        for (String line : new String[] {"(outside the app: act=android.intent.action.CHOOSER",
                "android.intent.extra.INTENT = act=android.intent.action.SENDTO data=mailto:" + app.getString(R.string.feedback_email_address),
                "android.intent.extra.SUBJECT = " + subject, "android.intent.extra.TEXT = " + subject + "\n\n--\nVersion: 1.0.0 (20)"}) {
            assertTrue(line + " in:\n" + printed, printed.contains(line));
        }
    }
}
