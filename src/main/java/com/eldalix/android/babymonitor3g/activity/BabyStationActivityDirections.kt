/*
 * Holds no navigation actions, and its private constructor allows no instances.
 */
package com.eldalix.android.babymonitor3g.activity

class BabyStationActivityDirections private constructor() {
    companion object {
    }
}
