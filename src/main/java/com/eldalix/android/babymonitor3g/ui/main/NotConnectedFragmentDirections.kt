/*
 * Declares no navigation actions, only an empty companion and a private constructor.
 */
package com.eldalix.android.babymonitor3g.ui.main

class NotConnectedFragmentDirections private constructor() {
  companion object
}
