/*
 * Each factory returns an ActionOnlyNavDirections for one action id of ParentStationFragment.
 * These carry no arguments and are ready to pass to NavController.navigate.
 */
package com.eldalix.android.babymonitor3g.ui.parent_station

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.eldalix.android.babymonitor3g.R

/**
 * The navigation actions of ParentStationFragment (nav_graph_parent.xml); written from its callers, as the
 * navigation plugin would generate them.
 */
class ParentStationFragmentDirections private constructor() {
    companion object {
        fun actionParentStationFragmentToPSSettingsFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_parentStationFragment_to_PSSettingsFragment)

        /**
         * Each call builds a new directions object; none is cached.
         */
        fun actionParentStationFragmentToNotificationsDisabledFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_parentStationFragment_to_notificationsDisabledFragment)

        fun actionParentStationFragmentToMonitoringActivityLogFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_parentStationFragment_to_monitoringActivityLogFragment)

        /**
         * Opens PSEveryNoiseFragment, whose onResume then starts listening.
         */
        fun actionParentStationFragmentToPSEveryNoiseFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_parentStationFragment_to_PSEveryNoiseFragment)
    }
}
