/*
 * Loads the native library "iLBC_codec" through ReLinker when the class is initialized.
 */
package com.eldalix.android.codec;

import com.getkeepsafe.relinker.ReLinker;
import com.eldalix.android.babymonitor3g.MyApp;

public class Codec {

    static {
        ReLinker.loadLibrary(MyApp.appContext,"iLBC_codec");
    }
}
