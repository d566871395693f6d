package com.eldalix.android.babymonitor3g.helpers

open class Event<out T>(private val content: T) {

    /**
     * Public setter: setting true by hand suppresses delivery.
     */
    var hasBeenHandled = false

    //Gets the content of the event only if it was not already handled
    fun getContentIfNotHandled(): T? {
        // One-shot: the first call returns the content and later calls return null.
        return if (hasBeenHandled) {
            null
        } else {
            hasBeenHandled = true
            content
        }
    }
}
