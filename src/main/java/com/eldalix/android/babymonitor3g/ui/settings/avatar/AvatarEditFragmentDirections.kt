/*
 * Declares no navigation actions of its own, and its private constructor blocks instances.
 */
package com.eldalix.android.babymonitor3g.ui.settings.avatar

class AvatarEditFragmentDirections private constructor() {
  companion object
}
