/*
 * Holds the one navigation argument for the parent station screen and rebuilds it from a Bundle.
 */
package com.eldalix.android.babymonitor3g.activity

import android.os.Bundle
import androidx.navigation.NavArgs

data class ParentStationActivityArgs(
    val restoreConnection: Boolean = false
) : NavArgs {
    override fun toString(): String {
        return "ParentStationActivityArgs(restoreConnection=" + restoreConnection + ")"
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ParentStationActivityArgs {
            bundle.setClassLoader(ParentStationActivityArgs::class.java.classLoader)
            val __restoreConnection : Boolean
            // A missing key yields false, which matches the constructor default, so an empty
            // bundle gives restoreConnection=false.
            if (bundle.containsKey("restoreConnection")) {
                __restoreConnection = bundle.getBoolean("restoreConnection")
            } else {
                __restoreConnection = false
            }
            return ParentStationActivityArgs(__restoreConnection)
        }
    }
}
