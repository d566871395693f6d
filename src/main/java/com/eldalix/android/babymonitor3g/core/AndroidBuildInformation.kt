/*
 * Uses the inherited build information unchanged on Android.
 */
package com.eldalix.android.babymonitor3g.core

import com.eldalix.ttm.backend.app.platform.AbstractBuildInformation

class AndroidBuildInformation : AbstractBuildInformation() {
}
