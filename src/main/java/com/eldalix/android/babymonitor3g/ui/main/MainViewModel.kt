/*
 * An empty ViewModel subclass that declares no state or behavior.
 */
package com.eldalix.android.babymonitor3g.ui.main

import androidx.lifecycle.ViewModel

class MainViewModel : ViewModel()
