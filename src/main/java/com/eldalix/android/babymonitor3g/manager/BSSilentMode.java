/*
 * Keeps the given context in a public field. Construct it on a thread with a Looper, because the
 * constructor creates an android.os.Handler bound to the current thread.
 */
package com.eldalix.android.babymonitor3g.manager;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;

public class BSSilentMode {

    public Context context;

    public BSSilentMode(Context context) {
        this.context = context;

        AudioManager am = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        final Handler handler = new Handler();
    }

}
