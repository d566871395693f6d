/*
 * Empty ImageResourceType implementation that holds no data and defines no methods.
 */
package com.eldalix.android.babymonitor3g.helpers

class BitmapImageResource() : ImageResourceType {
}
