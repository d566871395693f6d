/*
 * Has no fields or methods, so it carries no data beyond its type.
 */
package com.eldalix.android.babymonitor3g.otto.busevent;

public class BEStationInfoUpdate {
}
