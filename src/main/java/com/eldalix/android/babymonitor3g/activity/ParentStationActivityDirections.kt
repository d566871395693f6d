/*
 * Declares a holder that cannot be instantiated and has an empty companion.
 */
package com.eldalix.android.babymonitor3g.activity

class ParentStationActivityDirections private constructor() {
    companion object
}
