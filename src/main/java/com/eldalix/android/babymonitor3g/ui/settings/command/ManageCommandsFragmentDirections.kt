/*
 * Describes the navigation action from the command list to the edit screen, which carries an
 * optional DbCommand in its arguments.
 */
package com.eldalix.android.babymonitor3g.ui.settings.command

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.eldalix.android.babymonitor3g.R
import com.eldalix.ttm.backend.database.model.DbCommand
import java.io.Serializable

class ManageCommandsFragmentDirections private constructor() {
    companion object {
    }

    data class ActionManageCommandsFragmentToCommandEditFragment(
        val command: DbCommand? = null
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_manageCommandsFragment_to_commandEditFragment

        @Suppress("CAST_NEVER_SUCCEEDS")
        override fun getArguments(): Bundle {
            val result = Bundle()
            // The command is stored under the key "command", the key that
            // CommandEditFragmentArgs.fromBundle reads. It goes in as a Parcelable if DbCommand
            // implements that interface, otherwise as a Serializable. If it implements neither,
            // the bundle stays empty.
            if (Parcelable::class.java.isAssignableFrom(DbCommand::class.java)) {
                result.putParcelable("command", this.command as Parcelable?)
            } else if (Serializable::class.java.isAssignableFrom(DbCommand::class.java)) {
                result.putSerializable("command", this.command as Serializable?)
            }
            return result
        }
    }
}
