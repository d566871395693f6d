/*
 * Builds the navigation action from the avatar list to the avatar edit screen. The action packs
 * the optional avatar and a flag into a Bundle under the keys that
 * AvatarEditFragmentArgs.fromBundle reads back.
 */
package com.eldalix.android.babymonitor3g.ui.settings.avatar

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.eldalix.android.babymonitor3g.R
import com.eldalix.ttm.backend.database.model.DbAvatar
import java.io.Serializable

class ManageAvatarsFragmentDirections private constructor() {
  /**
   * A data class, so two actions with equal arguments compare as equal.
   */
  data class ActionManageAvatarsFragmentToDogEditFragment(val avatar: DbAvatar? = null, val isFromParentSettings:
      Boolean = false) : NavDirections {
    override fun getActionId(): Int = R.id.action_manageAvatarsFragment_to_dogEditFragment

    @Suppress("CAST_NEVER_SUCCEEDS")
    override fun getArguments(): Bundle {
      val result = Bundle()
      // Parcelable is tried first. If DbAvatar were neither Parcelable nor Serializable, no avatar
      // key would be written, and the receiver would read a null avatar.
      if (Parcelable::class.java.isAssignableFrom(DbAvatar::class.java)) {
        result.putParcelable("avatar", this.avatar as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(DbAvatar::class.java)) {
        result.putSerializable("avatar", this.avatar as Serializable?)
      }
      // The flag is always written, even when it is false.
      result.putBoolean("isFromParentSettings", this.isFromParentSettings)
      return result
    }
  }

  companion object {
    /**
     * With the defaults it opens the editor with no avatar and the flag set to false.
     */
    fun actionToDogEditFragment(avatar: DbAvatar? = null, isFromParentSettings: Boolean = false):
        NavDirections = ActionManageAvatarsFragmentToDogEditFragment(avatar, isFromParentSettings)
  }
}
