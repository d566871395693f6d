package com.eldalix.android.babymonitor3g;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import host.Console;

import java.time.Duration;

/** What the tests read off the top activity's screen. */
final class Screens {
    private Screens() {
    }

    /** Taps a shown text on the top activity, after waiting a while for it to show; fails if it never does. */
    static void tap(Console phone, String text) throws Exception {
        await(phone, text);
        phone.execute("tap " + text);
    }

    /** Waits a while for a text to show on the top activity; fails if it never does. */
    static void await(Console phone, String text) throws Exception {
        for (int i = 0; i < 20 && !shows(phone, text); i++) phone.settle(Duration.ofMillis(500));
        assertTrue("shows \"" + text + "\"", shows(phone, text));
    }

    /** Whether a shown text view (or web view text) on the top activity contains the text. */
    static boolean shows(Console phone, String text) {
        return shows(phone.current().getWindow().getDecorView(), text);
    }

    static boolean shows(View view, String text) {
        if (!view.isShown()) return false;
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
