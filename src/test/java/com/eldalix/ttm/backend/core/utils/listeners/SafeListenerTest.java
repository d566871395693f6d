package com.eldalix.ttm.backend.core.utils.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class SafeListenerTest {

    @Test
    public void backendListenerIsNotifiedOnTheMainThread() throws Exception {
        MainThreadListener<Runnable> listeners = new MainThreadListener<>();
        Thread[] calledOn = new Thread[1];
        listeners.listener = () -> calledOn[0] = Thread.currentThread();

        Thread worker = new Thread(() -> listeners.notifyListeners(Runnable::run, false));
        worker.start();
        worker.join();
        assertNull(calledOn[0]);

        shadowOf(Looper.getMainLooper()).idle();
        assertSame(Looper.getMainLooper().getThread(), calledOn[0]);
    }

    @Test
    public void listenerSetWhileNotifyingTakesOverAfterwards() {
        CurrentThreadListener<Runnable> listeners = new CurrentThreadListener<>();
        List<String> calls = new ArrayList<>();
        listeners.listener = () -> {
            calls.add("first");
            listeners.setListener(() -> calls.add("second"));
            assertEquals(1, calls.size());
        };

        listeners.notifyListeners(Runnable::run, false);
        listeners.notifyListeners(Runnable::run, false);

        assertEquals(Arrays.asList("first", "second"), calls);
    }
}
