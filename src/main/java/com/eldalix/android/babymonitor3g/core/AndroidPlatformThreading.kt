/*
 * Android PlatformThreading whose handler is bound to the main looper.
 */
package com.eldalix.android.babymonitor3g.core

import android.os.Handler
import android.os.Looper
import com.eldalix.ttm.backend.core.system.PlatformThreading

class AndroidPlatformThreading : PlatformThreading() {

    val handler = Handler(Looper.getMainLooper())
}
