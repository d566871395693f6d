/*
 * Passes each Event's content to the callback at most once; null events and already-handled events
 * are skipped.
 */
package com.eldalix.android.babymonitor3g.helpers

import androidx.lifecycle.Observer

class EventObserver<T>(private val onEventUnhandledContent: (T) -> Unit) : Observer<Event<T>> {

    override fun onChanged(event: Event<T>?) {
        event?.getContentIfNotHandled()?.let { value ->
            onEventUnhandledContent(value)
        }
    }
}
