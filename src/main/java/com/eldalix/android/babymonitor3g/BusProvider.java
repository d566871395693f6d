/*
 * Exposes one shared EventBus, the library's default instance, through a static field.
 */
package com.eldalix.android.babymonitor3g;

import org.greenrobot.eventbus.EventBus;

public final class BusProvider {
    public static class AndroidBus extends EventBus {
    }

    public static final EventBus bus = EventBus.getDefault();
}
