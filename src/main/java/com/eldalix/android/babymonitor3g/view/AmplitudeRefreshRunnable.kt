/*
 * Advances an AmplitudeView's scrolling bar list by one listener value, redraws it, and reposts
 * itself on the handler every 30 ms until the view's drawEnabled is cleared.
 */
package com.eldalix.android.babymonitor3g.view

import android.os.Handler

class AmplitudeRefreshRunnable(val view: AmplitudeView,
                               val listener: AmplitudeView.OnNewValueListener, val handler: Handler)
    : Runnable
{
    override fun run() {
        if (view.drawEnabled) {
            val nextAmpl = listener.nextAmplitude()

            view.amplitudes.removeAt(0)
            view.amplitudes.add(nextAmpl)
            view.invalidate()

            handler.postDelayed(this, 30)
        }
    }
}
