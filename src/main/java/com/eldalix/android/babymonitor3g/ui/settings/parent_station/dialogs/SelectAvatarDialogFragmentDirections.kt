/*
 * Defines the navigation action from the avatar selection dialog to the avatar editor, packing its
 * optional avatar and a flag into a Bundle.
 */
package com.eldalix.android.babymonitor3g.ui.settings.parent_station.dialogs

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.eldalix.android.babymonitor3g.R
import com.eldalix.ttm.backend.database.model.DbAvatar
import java.io.Serializable

class SelectAvatarDialogFragmentDirections private constructor() {
    companion object {
    }

    /**
     * Both arguments are optional and default to null and false.
     */
    data class ActionSelectDogDialogFragmentToAvatarEditFragment(val avatar : DbAvatar? = null, val isFromParentSettings : Boolean = false) : NavDirections {
        override fun getActionId(): Int = R.id.action_selectDogDialogFragment_to_avatarEditFragment

        override fun getArguments(): Bundle {
                val bundle = Bundle()
                // Checks at runtime which interface DbAvatar implements; if it is neither
                // Parcelable nor Serializable, no "avatar" entry is written. A null avatar is
                // still put under the key by either branch.
                if (Parcelable::class.java.isAssignableFrom(DbAvatar::class.java)) {
                    bundle.putParcelable("avatar", this.avatar as Parcelable?)
                } else if (Serializable::class.java.isAssignableFrom(DbAvatar::class.java)) {
                    bundle.putSerializable("avatar", this.avatar as Serializable?)
                }
                // The flag is always written, whatever the avatar branch did.
                bundle.putBoolean("isFromParentSettings", this.isFromParentSettings)
                return bundle
            }
    }
}
