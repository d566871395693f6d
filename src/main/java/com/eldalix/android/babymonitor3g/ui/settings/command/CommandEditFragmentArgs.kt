/*
 * Rebuilds the edit screen's navigation arguments from a Bundle: fromBundle reads an optional
 * DbCommand under the key "command", and a missing key yields a null command rather than an error.
 */
package com.eldalix.android.babymonitor3g.ui.settings.command

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.eldalix.ttm.backend.database.model.DbCommand
import java.io.Serializable

data class CommandEditFragmentArgs(
    val command: DbCommand? = null
) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): CommandEditFragmentArgs {
            // The class loader is set before reading so that a Parcelable or Serializable
            // DbCommand stored in the bundle can be unmarshalled.
            bundle.classLoader = CommandEditFragmentArgs::class.java.classLoader
            val __command : DbCommand?
            if (bundle.containsKey("command")) {
                if (Parcelable::class.java.isAssignableFrom(DbCommand::class.java) ||
                        Serializable::class.java.isAssignableFrom(DbCommand::class.java)) {
                    __command = bundle.get("command") as DbCommand?
                } else {
                    throw UnsupportedOperationException(DbCommand::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                __command = null
            }
            return CommandEditFragmentArgs(__command)
        }
    }
}
