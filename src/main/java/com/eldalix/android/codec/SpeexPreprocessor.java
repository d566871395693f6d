/*
 * Java side of native preprocessing calls from the "speex" library, which ReLinker loads in the
 * static initializer. The native methods become callable once the class has been initialized.
 */
package com.eldalix.android.codec;

import com.getkeepsafe.relinker.ReLinker;
import com.eldalix.android.babymonitor3g.MyApp;

public class SpeexPreprocessor {

    public static final String TAG = "Speex";

    public native void preprocessInit(int frameSize, int sampleRate);

    public native void preprocessStateDestroy();

    public native int preprocessRun(short[] in);

    public native void preprocessCtlInt(int request, int value);

    public native void preprocessCtlFloat(int request, float value);

    public boolean isInit = false;

    // store the address of the native object
    public long address;

    static {
        ReLinker.loadLibrary(MyApp.appContext,"speex");
    }
}
