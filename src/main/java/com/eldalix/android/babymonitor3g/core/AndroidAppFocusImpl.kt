/*
 * Forwards process-wide lifecycle events to the backend app-focus listener: start and stop become
 * FOREGROUND and BACKGROUND, and resume and pause become BECOME_ACTIVE and RESIGN_ACTIVE. The
 * listener is stored before this object registers with the process lifecycle, so no handler can
 * reach the lateinit field before it is set.
 */
package com.eldalix.android.babymonitor3g.core

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.eldalix.ttm.backend.app.tasks.applifestyle.AppFocus

class AndroidAppFocusImpl : AppFocus.AppFocusPlatformInbound, LifecycleObserver {

    private lateinit var outbound: AppFocus.AppFocusPlatformOutbound

    override fun setOutbound(outbound: AppFocus.AppFocusPlatformOutbound) {
        this.outbound = outbound
        // On registration the lifecycle replays the events up to its current state, so the
        // listener hears the current focus straight away.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    internal fun onAppBackgrounded() {
        outbound.onStateEvent(AppFocus.State.BACKGROUND)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    internal fun onAppForegrounded() {
        outbound.onStateEvent(AppFocus.State.FOREGROUND)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    internal fun onAppPaused() {
        outbound.onStateEvent(AppFocus.State.RESIGN_ACTIVE)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    internal fun onAppResumed() {
        outbound.onStateEvent(AppFocus.State.BECOME_ACTIVE)
    }
}
