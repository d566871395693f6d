/*
 * Holds only a static initializer that loads the native "speex" library through ReLinker.
 */
package com.eldalix.android.codec;

import com.getkeepsafe.relinker.ReLinker;
import com.eldalix.android.babymonitor3g.MyApp;

public class SpeexResampler {
    static {
        ReLinker.loadLibrary(MyApp.appContext,"speex");
    }
}
