/*
 * Declares no navigation actions; the private constructor prevents creating instances.
 */
package com.eldalix.android.babymonitor3g.ui.select_device

class PSSelectDeviceFragmentDirections private constructor() {
  companion object
}
