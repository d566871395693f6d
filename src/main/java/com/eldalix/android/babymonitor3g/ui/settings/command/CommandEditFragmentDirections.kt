/*
 * Offers no navigation actions, and its private constructor prevents instantiation.
 */
package com.eldalix.android.babymonitor3g.ui.settings.command

class CommandEditFragmentDirections private constructor() {
    companion object
}
