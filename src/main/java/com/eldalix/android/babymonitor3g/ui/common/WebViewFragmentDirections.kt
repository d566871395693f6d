/*
 * A private constructor and an empty companion mean it defines no navigation actions.
 */
package com.eldalix.android.babymonitor3g.ui.common

class WebViewFragmentDirections private constructor() {
    companion object {
    }
}
