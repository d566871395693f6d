/*
 * The constructor creates a daemon Timer without keeping a reference to it and sets running to
 * false. The static block obtains a logger.
 */
package com.eldalix.ttm.backend.app.audio;

import com.eldalix.ttm.backend.core.logging.TMLog;

import java.util.Timer;
import java.util.logging.Level;

/**
 * Generator of demo audio data
 */
public class AudioDemoDataGenerator {
    public boolean running;

    static {
        TMLog.getLogger(AudioDemoDataGenerator.class, Level.INFO);
    }

    public AudioDemoDataGenerator() {
        new Timer(true);
        running = false;
    }
}
