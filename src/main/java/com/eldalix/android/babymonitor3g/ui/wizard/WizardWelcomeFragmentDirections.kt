/*
 * Declares an empty class whose only member is an empty companion object.
 */
package com.eldalix.android.babymonitor3g.ui.wizard

class WizardWelcomeFragmentDirections {
    companion object
}
