/*
 * Uninstantiable holder for baby navigation graph directions; it defines no actions.
 */
package com.eldalix.android.babymonitor3g

class NavGraphBabyDirections private constructor() {
    companion object
}
