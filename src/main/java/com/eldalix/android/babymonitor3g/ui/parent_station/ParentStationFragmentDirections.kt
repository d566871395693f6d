package com.eldalix.android.babymonitor3g.ui.parent_station

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.eldalix.android.babymonitor3g.R

/**
 * Navigation actions out of ParentStationFragment; each takes no arguments.
 */
class ParentStationFragmentDirections {
    companion object {
        fun actionParentStationFragmentToPSEveryNoiseFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_parentStationFragment_to_PSEveryNoiseFragment)
        fun actionParentStationFragmentToPSSettingsFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_parentStationFragment_to_PSSettingsFragment)
        fun actionParentStationFragmentToNotificationsDisabledFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_parentStationFragment_to_notificationsDisabledFragment)
        fun actionParentStationFragmentToMonitoringActivityLogFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_parentStationFragment_to_monitoringActivityLogFragment)
    }
}
