package com.eldalix.android.babymonitor3g.extensions
