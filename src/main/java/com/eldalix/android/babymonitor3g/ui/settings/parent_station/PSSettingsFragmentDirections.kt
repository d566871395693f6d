/*
 * Describes the move from the parent station settings to the avatar edit screen. It carries an
 * optional avatar and a flag marking parent settings as the origin, and packs both into a Bundle
 * when navigating.
 */
package com.eldalix.android.babymonitor3g.ui.settings.parent_station

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.eldalix.android.babymonitor3g.R
import com.eldalix.ttm.backend.database.model.DbAvatar
import java.io.Serializable

class PSSettingsFragmentDirections {
    data class ActionPSSettingsFragmentToAvatarEditFragment(
            val avatar: DbAvatar? = null,
            val isFromParentSettings: Boolean = false
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_PSSettingsFragment_to_avatarEditFragment

        @Suppress("UNCHECKED_CAST")
        override fun getArguments(): Bundle {
            val result = Bundle()
            // The avatar is stored under the key avatar as a Parcelable if DbAvatar implements
            // that interface, and as a Serializable otherwise. If it implements neither, only the
            // flag is stored.
            if (Parcelable::class.java.isAssignableFrom(DbAvatar::class.java)) {
                result.putParcelable("avatar", this.avatar as Parcelable?)
            } else if (Serializable::class.java.isAssignableFrom(DbAvatar::class.java)) {
                result.putSerializable("avatar", this.avatar as Serializable?)
            }
            result.putBoolean("isFromParentSettings", this.isFromParentSettings)
            return result
        }
    }

    companion object {
    }
}
