/*
 * Loads the default avatar through the application context; the !! throws if getDrawable returns
 * null.
 */
package com.eldalix.android.babymonitor3g.core

import android.graphics.drawable.Drawable
import com.eldalix.android.babymonitor3g.MyApp
import com.eldalix.android.babymonitor3g.R

class DefaultValues {
    companion object  {
        fun getDefaultAvatar(): Drawable {
            return MyApp.getAppContext().getDrawable(R.drawable.ic_avatar_default)!!
        }
    }
}
