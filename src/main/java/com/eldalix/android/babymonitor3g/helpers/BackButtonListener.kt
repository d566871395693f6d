package com.eldalix.android.babymonitor3g.helpers

interface BackButtonListener {
    /**
     * Implement this method, if you want to handle back button press
     * @return True - handle back button press, false - ignore back button
     */
    fun onBackPressed(): Boolean
}
