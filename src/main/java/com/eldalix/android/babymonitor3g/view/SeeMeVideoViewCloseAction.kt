/*
 * Wraps a callback; invoke runs it directly without using the scope or view.
 */
package com.eldalix.android.babymonitor3g.view

import android.view.View
import kotlinx.coroutines.CoroutineScope

class SeeMeVideoViewCloseAction(private val action: () -> Unit) {

    suspend fun invoke(
        scope: CoroutineScope,
        view: View
    ) {
        action.invoke()
    }
}
