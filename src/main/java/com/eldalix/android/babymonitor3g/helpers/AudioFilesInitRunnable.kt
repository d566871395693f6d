package com.eldalix.android.babymonitor3g.helpers

import android.content.Context
import android.os.Handler
import android.os.Looper

/** Starts copying the bundled alert sounds (AudioFilesInitHelper) from any thread; the copies run on the main looper. */
class AudioFilesInitRunnable(private val context: Context) : Runnable {
    override fun run() {
        Handler(Looper.getMainLooper()).post { AudioFilesInitHelper().initAudioFilesForBackend(context) }
    }
}
