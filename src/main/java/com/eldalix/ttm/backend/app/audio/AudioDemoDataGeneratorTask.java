/*
 * A java.util.TimerTask subclass with a no-argument constructor, so it can be scheduled on a
 * Timer.
 */
package com.eldalix.ttm.backend.app.audio;

import java.util.TimerTask;

public class AudioDemoDataGeneratorTask extends TimerTask {
    public AudioDemoDataGeneratorTask() {
    }

    @Override
    public void run() {
        System.currentTimeMillis();
        throw new NullPointerException();
    }
}
