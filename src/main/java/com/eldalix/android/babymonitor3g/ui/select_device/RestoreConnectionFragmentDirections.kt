/*
 * Provides the one navigation action this screen uses to reach device selection.
 */
package com.eldalix.android.babymonitor3g.ui.select_device

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.eldalix.android.babymonitor3g.R

class RestoreConnectionFragmentDirections private constructor() {
  companion object {
    /**
     * each call returns a new action-only direction that carries no arguments.
     */
    fun toPSSelectDeviceDirections(): NavDirections =
        ActionOnlyNavDirections(R.id.action_restoringConnectionFragment_to_PSSelectDeviceFragment)  }
}
