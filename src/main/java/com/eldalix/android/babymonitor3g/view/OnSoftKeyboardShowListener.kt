/*
 * Callback pair for the soft keyboard being shown and being hidden.
 */
package com.eldalix.android.babymonitor3g.view

interface OnSoftKeyboardShowListener {
  fun onKeyboardShown()
  fun onKeyboardHidden()
}
