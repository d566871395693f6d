/*
 * Wraps an ErrorCallback and forwards each report unchanged, so null stays null and any exception
 * is passed as is.
 */
package com.eldalix.android.babymonitor3g.core.purchases

import com.eldalix.ttm.backend.core.callbacks.ErrorCallback

class UploadAndroidPurchaseErrorCallback(private val callback: ErrorCallback): ErrorCallback {
    override fun onError(e: Exception?) {
        if (e == null) {
            callback.onError(null)
        } else {
            callback.onError(e)
        }
    }
}
