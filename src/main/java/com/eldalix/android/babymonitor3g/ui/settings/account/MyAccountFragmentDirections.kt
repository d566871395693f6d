/*
 * Declares no navigation actions of its own, and its private constructor blocks instances.
 */
package com.eldalix.android.babymonitor3g.ui.settings.account

class MyAccountFragmentDirections private constructor() {
  companion object
}
