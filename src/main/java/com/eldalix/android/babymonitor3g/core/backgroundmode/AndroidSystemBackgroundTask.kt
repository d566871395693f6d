/*
 * Gives a backend background task 30 seconds before onExpired fires, unless endTask cancels it
 * first.
 */
package com.eldalix.android.babymonitor3g.core.backgroundmode

import android.os.Handler
import com.eldalix.ttm.backend.core.system.SystemBackgroundTaskRequest

class AndroidSystemBackgroundTask : SystemBackgroundTaskRequest.SystemBackgroundTaskRequestPlatformInbound {

    val handler = Handler()

    override fun startTask(systemBackgroundTaskRequest: SystemBackgroundTaskRequest.SystemBackgroundTaskCallback) {
        // 1000 * 30 ms is 30,000 ms.
        handler.postDelayed({systemBackgroundTaskRequest.onExpired()}, 1000 * 30)
    }

    override fun endTask() {
        // The null token removes every pending callback on this handler.
        handler.removeCallbacksAndMessages(null)
    }

    companion object
}
