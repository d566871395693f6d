package com.eldalix.android.babymonitor3g.core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.eldalix.android.babymonitor3g.audio.AudioOutput;
import com.eldalix.ttm.backend.app.audio.AudioTypes;
import com.eldalix.ttm.backend.app.audio.ParentStationAudioDataOutput;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import java.time.Duration;

/** The parent's playing thread after a stall of two seconds: it asks for no more than its source's buffer holds, and plays on. */
@RunWith(RobolectricTestRunner.class)
public class AudioOutputTest {

    @Test
    public void aStalledPlayingThreadPlaysOn() throws Exception {
        ParentStationAudioDataOutput source = new ParentStationAudioDataOutput("baby");
        source.buffer.write(new short[40000], 40000, AudioTypes.strongDataType);
        source.buffer.emptySince = 0;
        AudioOutput output = new AudioOutput(source, false);
        assertTrue(output.start());
        output.handler.post(() -> output.lastWriteTime = System.currentTimeMillis() - 2000);
        for (int i = 0; i < 40 && source.buffer.getAvailable() > 24000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // the clock that the thread's 20 ms steps wait on
            Thread.sleep(50);
        }
        assertTrue("left " + source.buffer.getAvailable(), source.buffer.getAvailable() <= 24000);
        output.stop();
    }
}
