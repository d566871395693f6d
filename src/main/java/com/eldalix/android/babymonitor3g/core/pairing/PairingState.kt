/*
 * Holds one shared static flag telling whether pairing is in progress.
 */
package com.eldalix.android.babymonitor3g.core.pairing

import kotlin.jvm.JvmField

class PairingState {
    companion object {
        @JvmField
        var inProgress = false
    }
}
