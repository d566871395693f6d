/*
 * Forwards logging calls from the backend logger interface to Crashlytics. It also keeps an
 * outbound peer that setOutbound must supply before flushOutbound is called.
 */
package com.eldalix.android.babymonitor3g

import com.crashlytics.android.Crashlytics
import com.eldalix.ttm.backend.core.logging.CrashlyticsLogger
import io.fabric.sdk.android.Fabric

class CrashlyticsHelper : CrashlyticsLogger.CrashlyticsLoggerInbound {
    override fun setOutbound(outbound: CrashlyticsLogger.CrashlyticsLoggerOutbound) {
        this.outbound = outbound
    }

    override fun setUserIdentifier(identifier: String) {
        Crashlytics.setUserIdentifier(identifier)
    }

    override fun log(message: String) {
        Crashlytics.log(message)
    }

    override fun setKeyValue(key: String, value: String) {
        Crashlytics.setString(key, value)
    }

    override fun recordError(username: String) {
        Crashlytics.setUserName(username)
    }

    override fun recordException(e: Exception) = logExceptionIfEnabled(e)
    override fun reset() {
        // nothing
    }

    companion object {
        fun logExceptionIfEnabled(e: Exception) {
            // Exceptions raised before Fabric is initialized are dropped without being reported.
            if (Fabric.isInitialized()) Crashlytics.logException(e)
        }
    }

    /**
     * lateinit, so calling flushOutbound before setOutbound throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var outbound: CrashlyticsLogger.CrashlyticsLoggerOutbound

    fun flushOutbound() {
        outbound.refresh()
    }
}
