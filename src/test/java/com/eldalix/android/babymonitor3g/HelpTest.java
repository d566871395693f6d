package com.eldalix.android.babymonitor3g;

import android.view.View;

import host.Console;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/** Help: the main menu's Help shows the FAQ topics, a topic its questions, a question its answer (from assets/faq.json). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class HelpTest {

    @Test
    public void helpShowsTopicsQuestionsAndAnAnswer() throws Exception {
        Console phone = new Console();
        phone.boot();
        Screens.logInToAFamilyWithAnotherDevice(phone);
        View menu = phone.current().findViewById(R.id.btnBabyStation);
        for (int i = 0; i < 60 && !menu.isShown(); i++) phone.settle(Duration.ofMillis(500));
        phone.execute("tap Menu");
        for (String item : new String[] {"Help", "Pairing", "How do I pair two devices?"}) Screens.tap(phone, item);
        Screens.await(phone, "pairing code");
    }
}
