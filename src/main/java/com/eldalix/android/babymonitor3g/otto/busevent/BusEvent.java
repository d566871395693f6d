package com.eldalix.android.babymonitor3g.otto.busevent;

/**
 * Base class for events shared on the bus.
 */
public class BusEvent {
}
