/*
 * Has a private constructor and an empty companion, so it holds no members and can't be created
 * from outside.
 */
package com.eldalix.android.babymonitor3g.ui.baby_station

class BabyStationFragmentDirections private constructor() {
    companion object {
    }
}
