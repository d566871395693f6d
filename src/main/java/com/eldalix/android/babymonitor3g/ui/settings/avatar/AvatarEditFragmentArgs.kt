/*
 * Holds the avatar edit screen's navigation arguments and rebuilds them from a Bundle. A missing
 * key falls back to the constructor default: a null avatar and false for isFromParentSettings.
 */
package com.eldalix.android.babymonitor3g.ui.settings.avatar

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.eldalix.ttm.backend.database.model.DbAvatar
import java.io.Serializable

data class AvatarEditFragmentArgs(
  val avatar: DbAvatar? = null,
  val isFromParentSettings: Boolean = false
) : NavArgs {
  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): AvatarEditFragmentArgs {
      // Points the bundle at the app's class loader so that DbAvatar can be unmarshalled from it.
      bundle.classLoader = AvatarEditFragmentArgs::class.java.classLoader
      val __avatar : DbAvatar?
      if (bundle.containsKey("avatar")) {
        // A runtime type check. Reading fails with UnsupportedOperationException unless DbAvatar
        // is Parcelable or Serializable.
        if (Parcelable::class.java.isAssignableFrom(DbAvatar::class.java) ||
            Serializable::class.java.isAssignableFrom(DbAvatar::class.java)) {
          // If the key is present but its value is null, the avatar is also null.
          __avatar = bundle.get("avatar") as DbAvatar?
        } else {
          throw UnsupportedOperationException(DbAvatar::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
      } else {
        __avatar = null
      }
      val __isFromParentSettings : Boolean
      // Reading a missing key gives false, the same as the constructor default.
      if (bundle.containsKey("isFromParentSettings")) {
        __isFromParentSettings = bundle.getBoolean("isFromParentSettings")
      } else {
        __isFromParentSettings = false
      }
      return AvatarEditFragmentArgs(__avatar, __isFromParentSettings)
    }
  }
}
